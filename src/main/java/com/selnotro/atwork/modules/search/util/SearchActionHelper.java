/*
 * Maps search categories to display titles and turns a tapped result into a screen.
 * handleItemClick skips title rows and sends users and employees picked in a VoIP search to the
 * call-mode screen. Otherwise it finds a session identifier and opens that chat, taking the
 * identifier from a found message's session, or from SessionManager for a user, employee or
 * discussion. Results of any other kind open nothing.
 */
package com.selnotro.atwork.modules.search.util;

import android.app.Activity;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.model.SessionBuilder;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.group.module.SelectToHandleAction;
import com.selnotro.atwork.modules.search.model.SearchAction;
import com.selnotro.atwork.modules.search.model.SearchContent;
import com.selnotro.atwork.modules.search.model.SearchMessageItem;
import com.selnotro.atwork.modules.search.model.SearchTextTitleItem;
import com.selnotro.atwork.modules.voip.activity.VoipSelectModeActivity;

import java.util.ArrayList;

/**
 * Titles of the search categories and what tapping a result of each kind does: a user or an
 * employee opens the chat with that user (or, in a VoIP search, the call with them), a discussion
 * its group chat, a message its session.
 */
public class SearchActionHelper {

    public static String getTitle(SearchContent content) {
        int res;
        // SEARCH_ALL has no case of its own and shares the default "all" title with any constant
        // not listed; the text comes from the application context, so no activity is needed.
        switch (content) {
            case SEARCH_USER:
                res = R.string.search_title_user;
                break;
            case SEARCH_DISCUSSION:
                res = R.string.search_title_group;
                break;
            case SEARCH_DEVICE:
                res = R.string.device;
                break;
            case SEARCH_APP:
                res = R.string.search_title_app;
                break;
            case SEARCH_MESSAGES:
                res = R.string.search_title_chat;
                break;
            case SEARCH_BING:
                res = R.string.search_title_bing;
                break;
            default:
                res = R.string.search_title_all;
                break;
        }
        return AtworkApplication.baseContext.getString(res);
    }

    public static void handleItemClick(Activity activity, ShowListItem item, SearchAction searchAction, SelectToHandleAction selectToHandleAction) {
        if (null == item || item instanceof SearchTextTitleItem) {
            return;
        }

        // a VoIP search picks the user for a call: the meeting's member screen, with the login user
        if (SearchAction.VOIP == searchAction && (item instanceof User || item instanceof Employee)) {
            // The list always has two members: the tapped person first and the login user second.
            ArrayList<ShowListItem> members = new ArrayList<>();
            members.add(item);
            members.add(AtworkApplication.getLoginUserSync());
            activity.startActivity(VoipSelectModeActivity.createIntent(activity, members));
            return;
        }

        SessionBuilder builder = null;
        if (item instanceof User) {
            builder = SessionBuilder.create(SessionType.User, item);
        } else if (item instanceof Employee) {
            // An employee opens as a one-to-one user session keyed by its userId, with its own
            // title as the name and its own domain id.
            builder = SessionBuilder.newBuilder().setSessionType(SessionType.User)
                    .setIdentifier(((Employee) item).userId).setName(item.getTitle()).setDomainId(item.getDomainId());
        } else if (item instanceof Discussion) {
            builder = SessionBuilder.create(SessionType.Discussion, item);
        }

        String identifier;
        // A found message already names its session, so its chat opens without entering a session.
        // It is tested first because the builder stays null for message items.
        if (item instanceof SearchMessageItem) {
            identifier = ((SearchMessageItem) item).session.identifier;
        } else if (null != builder) {
            // enterSession turns the builder into a session, and the chat screen is opened with
            // that session's identifier.
            identifier = SessionManager.getInstance().enterSession(builder).identifier;
        } else {
            // Items that are not a user, employee, discussion or message reach here and open
            // nothing.
            return;
        }
        activity.startActivity(ChatDetailActivity.getIntent(activity, identifier));
    }
}
