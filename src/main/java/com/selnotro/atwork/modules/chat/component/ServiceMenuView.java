/*
 * Shows up to three top-level service menu buttons for a chat with a service app and acts on taps.
 * Tapping a button either opens a popup of that menu's sub-menus, or, with no sub-menus, sends an
 * event message or opens the menu's URL in a web view. The popup's width and text offset are
 * worked out from the longest sub-menu name. setServiceMenus must run before any tap, because taps
 * index into that list. setSession, setUser and setApp must run before an event is sent, because
 * sendMenuEvent reads all three. The keyboard button hands control back to the input mode through
 * ToInputModeListener.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp.ServiceMenu;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp.ServiceMenuType;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.BodyType;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ServeEventChatMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.session.SessionMessageManager;
import com.selnotro.atwork.utils.FileSizeUtils;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.List;

public class ServiceMenuView extends RelativeLayout {

    /**
     * Menus from the service app, in button order: index 0, 1 and 2 map to the first, second and
     * third button.
     */
    private List<ServiceApp.ServiceMenu> serviceMenus;
    /**
     * The row holding the buttons; its measured width is split into thirds to size popups.
     */
    private LinearLayout menuLine;
    private ToInputModeListener inputModeListener;

    private Session session;
    private User user;
    private App app;

    private View menuOneLayout;
    private TextView menuOne;
    private View menuOneIcon;
    private View menuTwoLayout;
    private TextView menuTwo;
    private View menuTwoIcon;
    private View menuThreeLayout;
    private TextView menuThree;
    private View menuThreeIcon;
    private View keyboardServiceView;

    /**
     * Replaced by a new popup on every button tap, so it only ever refers to the most recent one.
     */
    private PopupServiceAppView popupView;

    /**
     * Both constructors run the same order: initView must come first, because registerListener
     * attaches listeners to the views it looks up.
     */
    public ServiceMenuView(Context context) {
        super(context);
        initView();
        initData();
        registerListener();
    }

    public ServiceMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initData();
        registerListener();
    }

    private void registerListener() {
        // Hands control to whoever set the listener; a tap does nothing when none has been set.
        keyboardServiceView.setOnClickListener(v -> {
            if(inputModeListener != null) {
                inputModeListener.toInputMode();
            }
        });

        menuOne.setOnClickListener(this::onMenuOneClick);
        menuTwo.setOnClickListener(this::onMenuTwoClick);
        menuThree.setOnClickListener(this::onMenuThreeClick);
    }

    private void onMenuOneClick(View view) {
        onMenuItemClick(0, menuOne);
    }

    private void onMenuTwoClick(View view) {
        onMenuItemClick(1, menuTwo);
    }

    private void onMenuThreeClick(View view) {
        onMenuItemClick(2, menuThree);
    }

    /**
     * The popup width and offset are computed before the sub-menus are checked, so they are also
     * worked out when no popup is shown.
     */
    private void onMenuItemClick(int index, View view) {
        ServiceMenu serviceMenu = serviceMenus.get(index);

        int popupWidth = calculatePopupWidth(serviceMenu.subMenus);
        int paddingLeft = calculatePopupOffset(popupWidth, serviceMenu.subMenus);

        popupView = new PopupServiceAppView(getContext(), popupWidth);
        // A non-empty sub-menu list opens the popup, and sub-menu taps come back through the
        // listener set just after it is shown.
        if(null != serviceMenu.subMenus && serviceMenu.subMenus.size() > 0) {
            popupView.setPopItem(serviceMenu.subMenus, paddingLeft);
            popupView.showPopup(view, popupWidth);
            //设置进入二级菜单后的监听
            popupView.setServiceMenuListener(new PopupServiceAppView.ServiceMenuListener() {
                @Override
                public void onEventMenuClick(ServiceMenu serviceMenu) {
                    //当点击的是二级菜单事件的处理
                    sendMenuEvent(serviceMenu);
                }

                @Override
                public void onViewMenuClick(ServiceMenu serviceMenu) {
                    //点击二级菜单url打开
                    openMenuUrl(serviceMenu);
                }
            });
        } else {
            //没有二级菜单，直接打开该菜单
            if (serviceMenu.menuType.equals(ServiceMenuType.Click)) {
                sendMenuEvent(serviceMenu);
            }
            if (serviceMenu.menuType.equals(ServiceMenuType.VIEW)) {
                openMenuUrl(serviceMenu);
            }
        }

    }

    private void openMenuUrl(ServiceMenu serviceMenu) {
        // An empty value means there is no URL to open, so the user sees a toast and no activity
        // starts.
        if(StringUtils.isEmpty(serviceMenu.value)) {
            ToastUtil.showToast(getContext().getResources().getString(R.string.not_valid_url));
            return;
        }

        //打开url
        WebViewControlAction controlAction = WebViewControlAction.newAction().setUrl(serviceMenu.value).setTitle(serviceMenu.getShowName(AtworkApplication.baseContext));
        Intent intent = WebViewActivity.getIntent(getContext(), controlAction);
        getContext().startActivity(intent);
    }

    /**
     * 发送serveEvent消息
     */
    private void sendMenuEvent(ServiceMenu serviceMenu) {
        //防止快速重复点击
        if (ClickUtils.isFastClick(300)){
            return;
        }

        // The logged-in user supplies the sender id and domain, and the session supplies the
        // receiver id and domain.
        com.selnotro.atwork.infrastructure.model.user.LoginUserBasic loginUserBasicInfo = LoginUserInfo.getInstance().getLoginUserBasic(getContext());
        //event事件发送
        ServeEventChatMessage message =
                ServeEventChatMessage.newEventChatMessage(serviceMenu.value,
                        BodyType.Event,
                        loginUserBasicInfo.mUserId,
                        session.identifier,
                        ParticipantType.User,
                        ParticipantType.App,
                        loginUserBasicInfo.mDomainId,
                        session.mDomainId,
                        app.mOrgId,
                        user.mAvatar,
                        user.getShowName(),
                        app.mAvatar,
                        app.mShowName);


        // The message is saved through the session message manager first, then put through the
        // file size check, and only then sent.
        SessionMessageManager.getInstance()
                .saveMessage(message);

        FileSizeUtils.checkMessageFileSize(
                message);
        com.selnotro.atwork.modules.chat.sender.ChatMessageSender
                .sendMessage(
                message);
    }

    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the parent attaches the layout straight into this view.
        View rootView = mInflater.inflate(R.layout.chat_detail_service_menu, this);


        keyboardServiceView = rootView.findViewById(R.id.service_detail_input_keyboard_service_view);

        menuLine = (LinearLayout) rootView.findViewById(R.id.service_menu_line);

        menuOne = (TextView) rootView.findViewById(R.id.service_menu_one);
        menuTwo = (TextView) rootView.findViewById(R.id.service_menu_two);
        menuThree = (TextView) rootView.findViewById(R.id.service_menu_three);

        menuOneLayout = rootView.findViewById(R.id.service_menu_one_layout);
        menuTwoLayout = rootView.findViewById(R.id.service_menu_two_layout);
        menuThreeLayout = rootView.findViewById(R.id.service_menu_three_layout);

        // All three buttons start hidden; setServiceMenus shows only as many as there are menus.
        menuOneLayout.setVisibility(GONE);
        menuTwoLayout.setVisibility(GONE);
        menuThreeLayout.setVisibility(GONE);

        menuOneIcon = rootView.findViewById(R.id.service_menu_one_icon);
        menuTwoIcon = rootView.findViewById(R.id.service_menu_two_icon);
        menuThreeIcon = rootView.findViewById(R.id.service_menu_three_icon);
    }

    public void setToInputModelListener(ToInputModeListener inputListener) {
        inputModeListener = inputListener;
    }

    /**
     * Only the first three menus get buttons; any further entries are kept in the list but never
     * shown.
     */
    public void setServiceMenus(List<ServiceApp.ServiceMenu> serviceMenus) {
        this.serviceMenus = serviceMenus;
        if (serviceMenus.size() > 0) {
            showMenuOne(serviceMenus.get(0));
        }

        if (serviceMenus.size() > 1) {
            showMenuTwo(serviceMenus.get(1));
        }

        if (serviceMenus.size() > 2) {
            showMenuThree(serviceMenus.get(2));
        }
    }

    private void showMenuOne(ServiceMenu serviceMenu) {
        menuOneLayout.setVisibility(VISIBLE);
        menuOne.setText(serviceMenu.getShowName(AtworkApplication.baseContext));
        // The icon is hidden for a menu with no sub-menus, which is the case where a tap acts
        // directly instead of opening a popup.
        if(null == serviceMenu.subMenus || serviceMenu.subMenus.size() == 0){
            menuOneIcon.setVisibility(GONE);
        }
    }

    private void showMenuTwo(ServiceMenu serviceMenu) {
        menuTwoLayout.setVisibility(VISIBLE);
        menuTwo.setText(serviceMenu.getShowName(AtworkApplication.baseContext));
        if(null == serviceMenu.subMenus || serviceMenu.subMenus.size() == 0){
            menuTwoIcon.setVisibility(GONE);
        }
    }

    private void showMenuThree(ServiceMenu serviceMenu) {
        menuThreeLayout.setVisibility(VISIBLE);
        menuThree.setText(serviceMenu.getShowName(AtworkApplication.baseContext));
        if(null == serviceMenu.subMenus || serviceMenu.subMenus.size() == 0){
            menuThreeIcon.setVisibility(GONE);
        }
    }

    private void initData() {
    }

    public interface ToInputModeListener {
        void toInputMode();
    }

    /**
     * 计算菜单宽度
     * @param itemList 菜单选项
     * @return 菜单宽度
     */
    private int calculatePopupWidth(List<ServiceMenu> itemList) {
        // 一级菜单每个选项的宽度一致 为三等分
        int gridItemWidth = menuLine.getMeasuredWidth() / 3;
        // Longest names of two characters or fewer keep the popup at one third of the row width.
        int twoNum = 2;
        int longestLength = findLongestMenuText(itemList).length();
        if (twoNum >= longestLength){
            //最长选项不超过两个字，使用一级菜单宽度
            return gridItemWidth;
        }

        //计算一个中文的宽度
        int viewSize = DensityUtil.spToPx(getContext(), 16);
        int minWidth =  8 * viewSize + 20;

        // Longer names widen the popup by 30% but never below the minimum. With a 900 px row, a
        // third is 300 and 300 × 1.3 gives 390. That is below 404, so 404 is returned.
        gridItemWidth = (int)(gridItemWidth * 1.3);
        if(gridItemWidth < minWidth){
            //最小宽度为八个中文
            gridItemWidth = minWidth;
        }
        return gridItemWidth;
    }

    //查找选项中最长的文字
    private String findLongestMenuText(List<ServiceMenu> itemList) {
        // A null or empty list gives an empty string, which is length 0 and so counts as short.
        // With the strict less-than comparison, the first of several equally long names is kept.
        String longestStr = "";
        if (null != itemList) {
            for (ServiceMenu item : itemList) {
                String str = item.getShowName(AtworkApplication.baseContext);
                if (longestStr.length() < str.length()) {
                    longestStr = str;
                }
            }
        }
        return longestStr;
    }

    /**
     * 计算二级菜单距离左侧的offset
     * @param popWidth 二级菜单窗口宽度
     * @param data 二级菜单选择集合
     * @return offset
     */
    private int calculatePopupOffset(int popWidth, List<ServiceMenu> data) {

        //获取一个TextView
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The TextView is inflated without being attached, only to measure text with its paint.
        View rootView = mInflater.inflate(R.layout.component_text_item, this, false);
        TextView tv = (TextView) rootView.findViewById(R.id.list_view_item_text);
        String longestStr = findLongestMenuText(data);

        // Names of six characters or fewer leave the offset at -1, and that value is passed to the
        // popup as is.
        int asciitwoNum = 6;
        int offset = -1;
        if (asciitwoNum < longestStr.length()) {
            Rect rect = new Rect();
            TextPaint paint = tv.getPaint();
            paint.getTextBounds(longestStr, 0, longestStr.length(), rect);
            int textWidth = rect.width();
            // Centres the longest name in the popup. For example, a 404 px popup and a 300 px text
            // width give (404 - 300) / 2 = 52.
            offset = (popWidth - textWidth) / 2;
        }
        return offset;
    }

    /**
     * The session supplies the receiver id and domain of sent events.
     */
    public void setSession(Session session){
        this.session = session;
    }

    /**
     * The user supplies the avatar and display name put on sent events.
     */
    public void setUser(User user){
        this.user = user;
    }

    /**
     * The app supplies the org id, avatar and name put on sent events.
     */
    public void setApp(App app){
        this.app = app;
    }

}
