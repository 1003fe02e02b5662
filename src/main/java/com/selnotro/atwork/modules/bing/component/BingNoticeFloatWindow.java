/*
 * Shows a floating notice for an incoming message and lets the user act on it by touch.
 * showMessage picks a layout by message type: voice messages show their duration, while Bing text
 * messages and other chat messages show text. The sender title is built with an
 * AvatarRequestBuilder and handed to FloatWindowManager. onTouchEvent treats a short tap as a
 * click, delivered once to the listener stored by setOnClickListener, and an upward drag as a
 * request to close. Both the drag and the close button dismiss through the FloatWindowManager
 * singleton.
 */
package com.selnotro.atwork.modules.bing.component;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingVoiceMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.manager.FloatWindowManager;
import com.selnotro.atwork.manager.model.AvatarRequestBuilder;
import com.selnotro.atwork.modules.bing.util.BingMessageFormatter;

public class BingNoticeFloatWindow extends FrameLayout {
    /**
     * Taken from the application context; onTouchEvent uses it only to read the display size.
     */
    WindowManager windowManager;
    Context mContext;

    Handler mHandler;
    private WindowManager.LayoutParams layoutParams;
    private TextView mTvTitle;
    private TextView contentText;
    private TextView voiceText;
    private ImageView closeButton;
    private float rawX;
    private float rawY;
    private float touchInViewX;
    private float touchInViewY;
    /**
     * Down position on screen, with the status bar height taken off Y. ACTION_UP compares against
     * it to measure how far the finger moved.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Set after the first delivered tap and never cleared in this class. From then on every touch
     * is swallowed, so the listener fires at most once per window instance.
     */
    private boolean clicked;
    private OnClickListener clickListener;

    public BingNoticeFloatWindow(Context context) {
        super(context);
        mContext = context;
        windowManager = (WindowManager) getContext().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        mHandler = new Handler(Looper.getMainLooper());

        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View rootView = layoutInflater.inflate(R.layout.component_new_bing_float, this);
        mTvTitle = (TextView) rootView.findViewById(R.id.tv_title_label);
        contentText = (TextView) rootView.findViewById(R.id.tv_content);
        voiceText = (TextView) rootView.findViewById(R.id.tv_voice);
        closeButton = (ImageView) rootView.findViewById(R.id.iv_cancel);
        rootView.setOnClickListener(clickListener);
        closeButton.setOnClickListener((v) -> hideFloatWindow(v));
    }

    /**
     * Ignores the tapped view and asks the manager to take down the current float window.
     */
    private static void hideFloatWindow(View v) {
        FloatWindowManager.getInstance().dismissFloatWindow();
    }

    public void setParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public void showMessage(ChatPostMessage chatMessage) {
        // Voice messages set their own visibilities. The other branch shows the text view and
        // hides the duration, then chooses between the Bing text layout and the plain chat layout.
        if (chatMessage instanceof BingVoiceMessage)
            showVoiceMessage((BingVoiceMessage) chatMessage);
        else {
            contentText.setVisibility(View.VISIBLE);
            voiceText.setVisibility(View.GONE);
            if (chatMessage instanceof BingTextMessage)
                showBingTextMessage(chatMessage);
            else
                showChatMessage(chatMessage);
        }
    }

    private void showChatMessage(ChatPostMessage chatMessage) {
        // An @-mention of the current user replaces the sender title with the at string, drawn in
        // the message-count color.
        boolean isAt = chatMessage instanceof TextChatMessage
                && ((TextChatMessage) chatMessage).isAtMe(AtworkApplication.baseContext);
        if (isAt) {
            mTvTitle.setText(R.string.at);
            mTvTitle.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.common_message_num_bg));
        } else {
            String discussionId = null;
            // The discussion id goes to the title builder only when the message targets a
            // discussion; for any other target it stays null.
            if (ParticipantType.Discussion == chatMessage.mToType) {
                discussionId = chatMessage.to;
            }

            AvatarRequestBuilder builder = AvatarRequestBuilder.newInstance()
                    .setNameView(mTvTitle)
                    .setUserId(chatMessage.from)
                    .setDomainId(chatMessage.mFromDomain)
                    .setDiscussionId(discussionId)
                    .setTitleFormat(mContext.getString(R.string.bing_reply_receive_title));
            FloatWindowManager.getInstance().displayTitle(builder);
            mTvTitle.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.light_black));
        }

        // Both title branches share this body text, which BingMessageFormatter produces from the
        // message.
        String content = BingMessageFormatter.getContent(chatMessage);
        contentText.setText(content);
    }

    private void showBingTextMessage(ChatPostMessage chatMessage) {
        // Uses the Bing message title format and the message's own discussion id. showChatMessage
        // uses the reply format instead.
        BingTextMessage bingTextMessage = (BingTextMessage) chatMessage;
        AvatarRequestBuilder builder = AvatarRequestBuilder.newInstance()
                .setNameView(mTvTitle)
                .setUserId(chatMessage.from)
                .setDomainId(chatMessage.mFromDomain)
                .setDiscussionId(bingTextMessage.getDiscussionId())
                .setTitleFormat(mContext.getString(R.string.bing_msg_receive_title));
        FloatWindowManager.getInstance().displayTitle(builder);
        contentText.setText(bingTextMessage.mContent);
        mTvTitle.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.light_black));
    }

    private void showVoiceMessage(BingVoiceMessage chatMessage) {
        contentText.setVisibility(View.GONE);
        voiceText.setVisibility(View.VISIBLE);
        AvatarRequestBuilder builder = AvatarRequestBuilder.newInstance()
                .setNameView(mTvTitle)
                .setUserId(chatMessage.from)
                .setDomainId(chatMessage.mFromDomain)
                .setDiscussionId(chatMessage.getDiscussionId())
                .setTitleFormat(mContext.getString(R.string.bing_msg_receive_title));
        FloatWindowManager.getInstance().displayTitle(builder);
        // The voice body is the duration text from the message, not its content.
        voiceText.setText(chatMessage.getShowDuration());
        mTvTitle.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.light_black));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clicked)
            return true;
        // The top of the window's visible frame is taken as the status bar height and subtracted
        // from every raw Y. Down and up both subtract it, so the movement tests below are
        // unaffected.
        Rect outRect = new Rect();
        /** 取得状态栏高度 */
        this.getWindowVisibleDisplayFrame(outRect);
        int statusBarHeight = outRect.top;
        Log.d("BingNoticeFloatWindow", "statusBar: " + statusBarHeight);

        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        windowManager.getDefaultDisplay().getHeight();
        rawX = event.getRawX(); //获取触摸位置相对于屏幕的坐标，以下一样
        rawY = event.getRawY() - statusBarHeight;
        Log.i("onTouchEvent", "x: " + rawX + ", y: " + rawY);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Finger offsets inside the view; this method only logs them.
                touchInViewX = event.getX();
                touchInViewY = event.getY();
                downRawX = rawX;
                downRawY = rawY;
                Log.i("ACTION_DOWN", "mXInView: " + touchInViewX + ", mTouchStartY: " + touchInViewY);
                break;
            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX() ;
                rawY = event.getRawY() - statusBarHeight;
                Log.i("ACTION_MOVE", "mXInScreen: " + rawX + ", mYInScreen: " + rawY + ", mXInView: " + touchInViewX + ", mYInView: " + touchInViewY);
                break;
            case MotionEvent.ACTION_UP:
                // Less than 5 px of travel on both axes counts as a tap. For example, down at
                // (100, 300) and up at (103, 302) is a click. With no listener set, a tap does
                // nothing and does not set clicked.
                if (Math.abs(rawX - downRawX) < 5 && Math.abs(rawY - downRawY) < 5) {
                    if (null != clickListener) {
                        clickListener.onClick(this);
                        clicked = true;
                        Log.i("BingNoticeFloatWindow", "click floating window");
                    }
                } else if (rawX < screenWidth / 2) {
                    rawX = 0;
                } else {
                    rawX = screenWidth;
                }

                //swipe to top to close.
                if ((downRawY - rawY) > 10) {
                    // downRawY - rawY above 10 means the finger ended more than 10 px higher than
                    // it went down; 300 to 280 gives 20. A tap moves less than 5 px, so it never
                    // reaches this.
                    FloatWindowManager.getInstance().dismissFloatWindow();
                }
                break;
        }

        // Consumes every event so the window keeps receiving the whole gesture.
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Does not call super. The listener is kept here and invoked only from the tap test in
        // onTouchEvent.
        clickListener = l;
    }
}
