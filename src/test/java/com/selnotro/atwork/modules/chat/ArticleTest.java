/*
 * Checks how article bubbles in the chat screen open their articles. The first test has another
 * user send two ARTICLE messages, one with one article and one with two. It finds the single- and
 * multi-article views among the laid-out rows, clicks them, and reads the WebViewControlAction
 * each click sends to WebViewActivity. The second test builds a SingleImageArticleItemView for a
 * light-app session by hand, after deleting the app's offline package. It checks that a click
 * opens the page once the package is on disk, and that it opens at once when the package is
 * already there. It also checks that ArticleOpener shows the offline-failed dialog and starts
 * nothing for an offline-enabled app with no package named. Started activities arrive
 * asynchronously, so each step waits with AppTestHelper.waitFor.
 */
package com.selnotro.atwork.modules.chat;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.infrastructure.utils.OfflinePackageUtil;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.article.ArticleOpener;
import com.selnotro.atwork.modules.chat.component.chat.MultiImageArticleItemView;
import com.selnotro.atwork.modules.chat.component.chat.SingleImageArticleItemView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opening an article from its bubble (the chat screen's article bubbles): a plain chat's article
 * opens in the web view; a light app's article waits for the app's offline package.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ChatTestSupport.tearDown();
    }

    /**
     * The random id keeps each article distinct between messages and runs. The summary is derived
     * from the title.
     */
    private static JsonObject article(String title, String url) {
        JsonObject article = new JsonObject();
        article.addProperty("id", UUID.randomUUID().toString());
        article.addProperty("title", title);
        article.addProperty("summary", "About " + title);
        article.addProperty("url", url);
        return article;
    }

    /**
     * Measures and lays out the list so its visible rows exist as children. It then scans from the
     * last child back, returning the lowest laid-out row of the given view class, or null.
     */
    private static <T extends View> T row(ListView list, Class<T> kind) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            if (kind.isInstance(list.getChildAt(i))) {
                return kind.cast(list.getChildAt(i));
            }
        }
        return null;
    }

    private static WebViewControlAction actionOf(Intent intent) {
        // Fails unless the intent targets WebViewActivity. Only then is the control action extra
        // read from it.
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return (WebViewControlAction) intent.getSerializableExtra(WebViewActivity.DATA_WEBVIEW_CONTROL_ACTION);
    }

    @Test
    public void article_bubbles_open_their_article() {
        String bob = ChatTestSupport.tokenOf("bob", "bob-pass-1");
        // An ARTICLE message is built from the text message template, with its articles placed
        // under body.articles.
        JsonObject single = ChatTestSupport.text("u-alice", "");
        single.addProperty("type", "ARTICLE");
        JsonArray one = new JsonArray();
        // The link has no scheme; the test expects it to be passed to the web view unchanged.
        one.add(article("Quarterly plan", "news.example/plan"));
        single.getAsJsonObject("body").add("articles", one);
        ChatTestSupport.send(bob, single);
        JsonObject multi = ChatTestSupport.text("u-alice", "");
        multi.addProperty("type", "ARTICLE");
        JsonArray two = new JsonArray();
        two.add(article("Team news", "https://news.example/team"));
        two.add(article("Canteen menu", "https://news.example/menu"));
        multi.getAsJsonObject("body").add("articles", two);
        // The chat is opened with the two-article message; the one-article message was sent before
        // it.
        ChatDetailActivity chat = ChatTestSupport.openChat("bob", multi);
        ListView list = chat.findViewById(R.id.chat_detail_list);
        ChatTestSupport.await("the article bubbles", () -> null != row(list, SingleImageArticleItemView.class) && null != row(list, MultiImageArticleItemView.class));

        SingleImageArticleItemView singleView = row(list, SingleImageArticleItemView.class);
        assertEquals("Quarterly plan", ((TextView) singleView.findViewById(R.id.single_article_title)).getText().toString());
        singleView.findViewById(R.id.single_article_layout).performClick();
        // it opens once the VPN alice's login chose (her organization's first) is up
        AppTestHelper.waitFor(() -> null != shadowOf(chat).peekNextStartedActivity());
        WebViewControlAction action = actionOf(shadowOf(chat).getNextStartedActivity());
        assertEquals("news.example/plan", action.mUrl);
        assertEquals("Quarterly plan", action.mArticleItem.title);

        MultiImageArticleItemView multiView = row(list, MultiImageArticleItemView.class);
        assertEquals("Team news", ((TextView) multiView.findViewById(R.id.first_image_article_text)).getText().toString());
        ListView others = multiView.findViewById(R.id.multi_image_article_list_view);
        // The first article is shown in the bubble's header, so the inner list holds only the
        // remaining one of the two.
        assertEquals(1, others.getAdapter().getCount());
        // The cover belongs to the first article, so its link is the one opened.
        multiView.findViewById(R.id.multi_image_article_cover).performClick();
        AppTestHelper.waitFor(() -> null != shadowOf(chat).peekNextStartedActivity());
        assertEquals("https://news.example/team", actionOf(shadowOf(chat).getNextStartedActivity()).mUrl);
    }

    /**
     * No user path: nothing makes a light-app session (only its own chat info does) and nothing
     * calls ArticleOpener.openArticle; the article view of such a session and the opener are
     * driven directly, over a chat reached from the start.
     */
    @Test
    public void light_app_article_waits_for_the_offline_package_or_offers_retry() {
        // The unique text makes the chat open on a fresh message each run.
        ChatDetailActivity chat = ChatTestSupport.openChat("bob", ChatTestSupport.text("u-alice", "brief? " + UUID.randomUUID()));
        Session session = new Session();
        session.identifier = "app-brief";
        session.type = SessionType.LightApp;
        session.name = "Zeta Brief";
        LightApp brief = new LightApp();
        brief.mAppId = "app-brief";
        File offlinePackage = new File(OfflinePackageUtil.getOfflinePackagePath(app, brief));
        // Removed first, so the first click has no package on disk and must wait for one.
        offlinePackage.delete();
        ArticleChatMessage message = new ArticleChatMessage();
        ArticleItem item = new ArticleItem();
        item.id = "a-1";
        item.title = "Morning brief";
        message.articles.add(item);
        // Given a session of type LightApp, the view treats its articles as that light app's.
        SingleImageArticleItemView view = new SingleImageArticleItemView(chat, session);
        view.bindMessage(message);

        view.findViewById(R.id.single_article_layout).performClick();
        // Both must hold: the package has been written and the web view has been started.
        AppTestHelper.waitFor(() -> offlinePackage.exists() && null != shadowOf(chat).peekNextStartedActivity());
        WebViewControlAction action = actionOf(shadowOf(chat).getNextStartedActivity());
        // no link of its own: the article is read from the server by its id
        assertTrue(action.mUrl.endsWith("articles/a-1"));
        assertEquals("app-brief", action.mLightApp.mAppId);

        // with the package on disk the page opens at once
        view.findViewById(R.id.single_article_layout).performClick();
        AppTestHelper.waitFor(() -> null != shadowOf(chat).peekNextStartedActivity());
        // The second open carries the app id directly on the action.
        assertEquals("app-brief", actionOf(shadowOf(chat).getNextStartedActivity()).mAppId);

        LightApp gone = new LightApp();
        gone.mAppId = "app-gone";
        gone.mOfflineEnabled = true;
        // the server names no package for it
        ArticleItem goneItem = new ArticleItem();
        goneItem.url = "https://gone.example/";
        // Called directly with an item that has only a link, for an app marked offline-enabled.
        ArticleOpener.openArticle(chat, gone, goneItem);
        AppTestHelper.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AtworkAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.offline_failed),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.atwork_alert_content)).getText().toString());
        // With the package unavailable, only the dialog appears and no screen is started.
        assertNull(shadowOf(chat).getNextStartedActivity());
    }
}
