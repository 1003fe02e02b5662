package com.selnotro.atwork.modules.contact;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.selection.SelectedUserCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.selnotro.atwork.modules.contact.ContactTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * B9-B16: a contact's profile (PersonalInfoFragment in PersonalInfoActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private PersonalInfoActivity open(String login, String password, String userId) {
        ContactTestHelper.loginWithOrgs(app, login, password);
        DomainSettingsManager.getInstance().requestDomainSettings(app);
        User user = UserManager.getInstance().queryUserInSync(app, userId, null);
        return Robolectric.buildActivity(PersonalInfoActivity.class, PersonalInfoActivity.createIntent(app, user)).setup().get();
    }

    /** Taps until the talk check has run (the first tap may only load the employees). */
    private Intent tapUntilStarted(PersonalInfoActivity activity, int viewId) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            activity.findViewById(viewId).performClick();
            for (int i = 0; i < 50; i++) {
                ContactTestHelper.waitFor(() -> true);
                Intent next = shadowOf(app).getNextStartedActivity();
                if (null != next) {
                    return next;
                }
            }
        }
        return null;
    }

    @Test
    public void b9_b10_profile_shows_the_user_and_opens_a_chat_with_a_colleague() {
        PersonalInfoActivity activity = open("alice", "alice-pass-1", "u-bob");
        assertEquals("Bob Li", ((TextView) activity.findViewById(R.id.personal_info_account_name)).getText().toString());

        Intent chat = tapUntilStarted(activity, R.id.tv_sendMessage);
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void b10_talk_refused_without_a_shared_org_or_friendship() {
        PersonalInfoActivity activity = open("bob", "bob-pass-1", "u-dave");
        String tip = DomainSettingsManager.getInstance().getCannotTalkTip();
        long end = System.currentTimeMillis() + 5000;
        // the first tap may only say the employees are not loaded yet; the refusal follows
        while (System.currentTimeMillis() < end && !String.valueOf(tip).equals(ShadowToast.getTextOfLatestToast())) {
            activity.findViewById(R.id.tv_sendMessage).performClick();
            for (int i = 0; i < 50 && !String.valueOf(tip).equals(ShadowToast.getTextOfLatestToast()); i++) {
                waitFor(() -> true);
            }
        }
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void b11_star_and_unstar_a_colleague() {
        PersonalInfoActivity activity = open("alice", "alice-pass-1", "u-dave");
        SelectedUserCache.getInstance().clear();
        String notLoaded = app.getString(R.string.network_not_avaluable);
        do {
            // a tap before the employees are loaded only says so and loads them
            ShadowToast.reset();
            activity.findViewById(R.id.personal_info_favor).performClick();
            waitFor(() -> SelectedUserCache.getInstance().containsKey("u-dave") || notLoaded.equals(ShadowToast.getTextOfLatestToast()));
        } while (!SelectedUserCache.getInstance().containsKey("u-dave"));
        assertTrue(SelectedUserCache.getInstance().containsKey("u-dave"));

        activity.findViewById(R.id.personal_info_favor).performClick();
        waitFor(() -> !SelectedUserCache.getInstance().containsKey("u-dave"));
    }

    @Test
    public void b16_unregistered_user_gets_an_sms_invitation() {
        ContactTestHelper.loginWithOrgs(app, "alice", "alice-pass-1");
        DomainSettingsManager.getInstance().requestDomainSettings(app);
        User user = new User();
        user.mName = "Zed";
        user.mPhone = "13900000009";
        PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class,
                PersonalInfoActivity.createIntentForUnregistered(app, user)).setup().get();
        waitFor(() -> null != DomainSettingsManager.getInstance().getDomainSettings());
        activity.findViewById(R.id.tv_sendMessage).performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals("smsto:13900000009", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(DomainSettingsManager.getInstance().getDomainSettings().getDownloadUrl()));
    }
}
