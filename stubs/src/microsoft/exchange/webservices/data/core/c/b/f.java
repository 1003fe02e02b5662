package microsoft.exchange.webservices.data.core.c.b;

/**
 * Stand-in for an Exchange (EWS) item as the K-9 mail fork hands it over (not served by any
 * registry): its id and subject.
 */
public class f {

    private final String mId;
    private final String mSubject;

    public f(String id, String subject) {
        mId = id;
        mSubject = subject;
    }

    public String getId() {
        return mId;
    }

    public String getSubject() {
        return mSubject;
    }
}
