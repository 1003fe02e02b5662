/*
 * Opens a chat article in an in-app web view, either on behalf of an App or from a chat Session.
 * Both public entry points first work out the full-screen flag and the target URL. They then pass
 * through two nested VPN checks, organization first and then app, and only the success callback of
 * the second builds a WebViewControlAction and launches it. Light apps go through
 * WebViewAppLauncher, and everything else starts WebViewActivity directly. getArticleCoverUrl
 * separately resolves the article's cover image.
 */
package com.selnotro.atwork.modules.chat.article;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.vpn.util.VpnCheckCallback;
import com.selnotro.atwork.modules.vpn.helper.VpnCheckHelper;
import com.selnotro.atwork.utils.ImageLoaderUtil;

public class ArticleOpener {

    public static void openArticle(final Context context, final App app, final ArticleItem articleItem) {
        // Calling equals on the constant means a null displayMode simply gives false (not full
        // screen) instead of throwing.
        final boolean bFullScreen = ArticleItem.DisplayMode.FULL_SCREEN.equals(articleItem.displayMode);
        final String url = getArticleUrl(articleItem);

        // URL and flag are computed before the check so the lambda captures final values; nothing
        // opens unless the organization VPN check runs this callback.
        VpnCheckHelper.checkOrgVpn(context, app.mOrgId, () -> openAppArticle(context, app, url, bFullScreen, articleItem));
    }

    private static void openAppArticle(Context context, App app, String url, boolean bFullScreen, ArticleItem articleItem) {
        // Second gate, keyed by the app id; only onSuccess is overridden, so the article is
        // launched solely on that path.
        VpnCheckHelper.checkAppVpn(context, app.mAppId, new VpnCheckCallback() {
            @Override
            public void onSuccess() {
                final Intent intent;
                final WebViewControlAction webViewControlAction = WebViewControlAction.newAction().setUrl(url).setTitle(app.getTitle()).setFullScreen(bFullScreen).setAppId(app.mAppId).setArticleItem(articleItem);

                // Light apps are handed to WebViewAppLauncher with the same action; any other App
                // gets a plain WebViewActivity intent.
                if(app instanceof LightApp) {
                    WebViewAppLauncher.openLightApp(context, (LightApp) app, webViewControlAction);
                } else {
                    intent = WebViewActivity.getIntent(context, webViewControlAction);
                    context.startActivity(intent);
                }
            }
        });
    }


    public static void openSessionArticle(Context context, Session session, ArticleItem articleItem) {
        final boolean bFullScreen = ArticleItem.DisplayMode.FULL_SCREEN.equals(articleItem.displayMode);
        final String url = getArticleUrl(articleItem);

        VpnCheckHelper.checkOrgVpn(context, session.orgId, () -> openSessionArticle(context, session, url, bFullScreen, articleItem));
    }

    /**
     * Same flow as openAppArticle, but session.identifier serves as the id for both the app VPN
     * check and the action, and session.name becomes the title.
     */
    private static void openSessionArticle(Context context, Session session, String url, boolean bFullScreen, ArticleItem articleItem) {

        VpnCheckHelper.checkAppVpn(context, session.identifier, new VpnCheckCallback() {
            @Override
            public void onSuccess() {
                final WebViewControlAction webViewControlAction = WebViewControlAction.newAction().setUrl(url).setTitle(session.name).setFullScreen(bFullScreen).setAppId(session.identifier).setArticleItem(articleItem);

                // The route is chosen by the session's type rather than by an App instance check.
                if(SessionType.LightApp.equals(session.type)) {
                    WebViewAppLauncher.openAppFromSession(context, session, webViewControlAction);
                } else {
                    final Intent intent = WebViewActivity.getIntent(context, webViewControlAction);
                    context.startActivity(intent);
                }
            }
        });

    }


    private static String getArticleUrl(ArticleItem articleItem) {
        if(!TextUtils.isEmpty(articleItem.url)) {
            return articleItem.url;
        }
        if (!TextUtils.isEmpty(articleItem.contentSource) && articleItem.contentSource.startsWith("local://")) {
            return articleItem.contentSource;
        }

        return AppConfig.ARTICLE_URL_PREFIX + articleItem.id;
    }


    /**
     * An explicit cover URL wins; otherwise a media URL is built from coverMediaId.
     */
    public static String getArticleCoverUrl(ArticleItem articleItem) {
        if(!StringUtils.isEmpty(articleItem.mCoverUrl)) {
            return articleItem.mCoverUrl;
        }

        return ImageLoaderUtil.getMediaUrl(articleItem.coverMediaId);
    }


}
