/*
 * Fills an avatar image view and a name text view for sessions and for list items such as users
 * and employees. loadSessionAvatar handles special sessions first, then single-chat users from the
 * cache or from a background query, and routes meetings and other sessions to their own loaders.
 * loadItemAvatar decides the name suffix, greyscale filter and avatar source for one item. The
 * image view's tag ties each background query to the view that started it.
 */
package com.selnotro.atwork.modules.contact.helper;

import android.annotation.SuppressLint;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevan.threadpool.ThreadPoolHolder;
import com.velbevan.cache.UserCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.OnlineStatusManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.KeyboardUtils;

import java.util.UUID;

public class ContactAvatarHelper {


    @SuppressLint("StaticFieldLeak")
    public static void loadSessionAvatar(ImageView imageViewAvatar, TextView textViewName, Session session, boolean isCircle) {
        // Clearing the tag first means any earlier pending query for this view no longer matches
        // and its result is dropped.
        imageViewAvatar.setTag(null);
        if(com.selnotro.atwork.modules.file.helper.SessionAvatarHelper.INSTANCE.tryLoadAvatar(imageViewAvatar, textViewName, session)) {
            return;
        }

        if(SessionType.User.equals(session.type)) {
            //单聊
            User user = UserCache.getInstance().getUser(session.identifier);
            if(null != user) {
                loadItemAvatar(imageViewAvatar, textViewName, user, isCircle, false);
            }else {
                // A fresh random tag marks this request; if the view is rebound, for example in a
                // recycled list, before the query finishes, the tag differs and the stale user is
                // not applied.
                final String tagId = UUID.randomUUID().toString();
                imageViewAvatar.setTag(tagId);

                new AsyncTask<Void, Void, User>() {
                    @Override
                    protected User doInBackground(Void... params) {
                        // Runs on the shared thread pool executor, not the main thread, because
                        // the user query is synchronous.
                        return UserManager.getInstance().queryUserInSync(AtworkApplication.baseContext, session.identifier, session.mDomainId);
                    }

                    @Override
                    protected void onPostExecute(User user) {
                        if(null != imageViewAvatar.getTag() && tagId.equals(imageViewAvatar.getTag().toString())) {
                            if(null != user) {
                                loadItemAvatar(imageViewAvatar, textViewName, user, isCircle, false);
                            }else {
                                // If no user is found, the image is cleared, the default photo is set as the
                                // background and the session title is shown as the name.
                                imageViewAvatar.setImageDrawable(null);
                                imageViewAvatar.setBackgroundResource(R.mipmap.default_photo);
                                if (null != textViewName) {
                                    textViewName.setText(KeyboardUtils.getSessionTitle(session));
                                }
                            }
                        }
                    }
                }.executeOnExecutor(ThreadPoolHolder.getExecutor());
            }

        } else {
            // Meetings use the meeting avatar loader; other group sessions use the session avatar
            // loader. Both show the session title as the name, and in these branches textViewName
            // must not be null.
            if (session.isMeeting()){
                com.selnotro.atwork.modules.meeting.helper.MeetingAvatarHelper.loadAvatar(session,imageViewAvatar);
                textViewName.setText(KeyboardUtils.getSessionTitle(session));

            }else {
                AvatarLoader.displaySessionAvatar(imageViewAvatar, session, isCircle,true);
                textViewName.setText(KeyboardUtils.getSessionTitle(session));
            }
        }
    }


    /**
     * The name prefers an employee's display name and falls back to the item title when that is
     * empty.
     */
    public static void loadItemAvatar(ImageView imageViewAvatar, TextView textViewName, ShowListItem item, boolean isCircle, boolean isUseGrey) {
        String name = null;

        if (item instanceof Employee) {
             name = ((Employee)item).mDisplayName;
        }

        if (StringUtils.isEmpty(name)){
            name = item.getTitle();
        }

        String loginUserId = LoginUserInfo.getInstance().getLoginUserId(AtworkApplication.baseContext);
        ColorMatrix cm = new ColorMatrix();
        // Uninitialized users other than the logged-in user get a "not initialized" suffix, a
        // cleared filter and a fixed placeholder; their own avatar is never loaded.
        if(!User.isInitialized(item.getStatus()) && !loginUserId.equals(item.getId())) {
            //未初始化的用户
            name = name + AtworkApplication.baseContext.getString(R.string.tip_not_initialize);
            cm.reset();
            imageViewAvatar.setColorFilter(new ColorMatrixColorFilter(cm));
            imageViewAvatar.setImageResource(R.mipmap.avatar_not_initialize);
        }else {
            // Only when isUseGrey is set, and online status is enabled, do offline users get a
            // suffix and a saturation of 0, which renders the avatar in greyscale; otherwise the
            // filter is reset so a reused view loses earlier greying.
            if(isUseGrey) {

                if(DomainSettingsManager.getInstance().isOnlineStatusEnabled() && !OnlineStatusManager.getInstance().isOnline(item.getId())) {
                    //离线用户
                    name = name + AtworkApplication.baseContext.getString(R.string.tip_not_online);
                    cm.setSaturation(0);

                }else {
                    cm.reset();

                }
                imageViewAvatar.setColorFilter(new ColorMatrixColorFilter(cm));
            }

            String avatarUrl = item.getAvatar();

            // With no avatar URL, the avatar is looked up by user id and domain; otherwise the URL
            // is displayed directly.
            if(StringUtils.isEmpty(avatarUrl)) {
                AvatarLoader.loadAvatar(imageViewAvatar, item.getId(), item.getDomainId(), isCircle, true);

            }else {
                AvatarLoader.displayUrlAvatar(avatarUrl, imageViewAvatar, isCircle, true);
            }

        }

        if (null != textViewName) {
            textViewName.setText(name);
        }

    }

}
