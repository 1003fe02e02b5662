package kotlin;

/**
 * Stand-in for kotlin.Unit under the shortened name some of the app's Java code returns from the
 * callbacks it hands to Kotlin-style helpers: the one value meaning "nothing".
 */
public final class j {

    public static final j INSTANCE = new j();

    private j() {
    }
}
