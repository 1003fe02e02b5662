/*
 * Builds the chat input bar from one layout and routes its clicks, typing and hold-to-talk touches
 * to a ChatDetailInputListener; every call is skipped while no listener is set. The voice switch
 * flips the stored input type between the text field and the record button. When moving to voice,
 * it closes the keyboard through the set fragment's activity. Typing a single @, while no mention
 * is being inserted, records its index and asks for a mention. After the picked mentions go in
 * through insertSpan, clearData removes that @ and resets the flags. Recording state is kept
 * across touch events, and detaching mid-recording stops it.
 */
package com.selnotro.atwork.modules.chat.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.chat.listener.ChatDetailInputListener;
import com.selnotro.atwork.utils.KeyboardUtils;
import java.util.function.Consumer;

/**
 * The chat input bar: the voice/text switch, the text field (typing an @ asks for whom to
 * mention), the hold-to-talk button, the emoji and more buttons and send. It tells its screen
 * through a ChatDetailInputListener.
 */
public class ChatDetailInputView extends LinearLayout {

    /** Several users were picked for one @. */
    public boolean multiAt;

    /** @-mentions picked from the member list are being put in (a typed @ asks for none then). */
    public boolean insertingAt;

    /** A user tapped in the replies is being put in as an @-mention. */
    public boolean insertingUser;

    private final View mVoiceSwitch;
    private final EditText mInput;
    private final TextView mRecordButton;
    private final View mEmojiButton;
    private final View mMoreButton;
    private final View mSendButton;

    private ChatDetailInputListener mListener;
    private Fragment mFragment;
    private ChatInputType mInputType = ChatInputType.Text;
    /**
     * True from the press on the record button until release, system cancel or detach.
     */
    private boolean mRecording;
    /**
     * Whether the last move was outside the button, so hints fire only when the finger crosses the
     * edge.
     */
    private boolean mInCancelArea;
    /** Where the @ typed to ask for a mention is, -1 when none is. */
    private int mTypedAtIndex = -1;

    public ChatDetailInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Inflated into this view itself, so the findViewById calls below find the bar's children.
        LayoutInflater.from(context).inflate(R.layout.component_chat_detail_input, this, true);
        mVoiceSwitch = findViewById(R.id.chat_input_voice_switch);
        mInput = findViewById(R.id.chat_input_text);
        mRecordButton = findViewById(R.id.chat_input_record);
        mEmojiButton = findViewById(R.id.chat_input_emoji);
        mMoreButton = findViewById(R.id.chat_input_more);
        mSendButton = findViewById(R.id.chat_input_send);
        registerListeners();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void registerListeners() {
        mVoiceSwitch.setOnClickListener(v -> {
            // Passing whether the bar is in voice now flips it: Voice gives text back and Text
            // gives hold-to-talk.
            setVoiceVisible(ChatInputType.Voice == mInputType);
            // Checks the new type, so the keyboard closes only when switching to voice.
            if (ChatInputType.Voice == mInputType && null != mFragment) {
                KeyboardUtils.hideKeyboard(mFragment.getActivity(), mInput);
            }
            notifyListener(ChatDetailInputListener::onInputReset);
        });
        mEmojiButton.setOnClickListener(v -> {
            mEmojiButton.setSelected(true);
            notifyListener(ChatDetailInputListener::onEmojiClick);
        });
        mMoreButton.setOnClickListener(v -> {
            mMoreButton.setSelected(true);
            notifyListener(ChatDetailInputListener::onMoreClick);
        });
        mSendButton.setOnClickListener(v -> {
            // Whitespace-only text is not sent, but accepted text is sent untrimmed: "  hi " goes
            // out as "  hi ".
            if (null != mListener && !TextUtils.isEmpty(mInput.getText().toString().trim())) {
                mListener.onSendText(mInput.getText().toString());
            }
        });
        mInput.setOnClickListener(v -> notifyListener(ChatDetailInputListener::onPanelsHide));
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count 1 means exactly one character was inserted at start, so pasting "a@" does
                // not ask. The flags keep mentions being put in by code from asking again.
                if (1 == count && '@' == s.charAt(start) && !insertingAt && !insertingUser && null != mListener) {
                    mTypedAtIndex = start;
                    mListener.onAtClick();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text swaps send back for more and tells the listener that any pending @
                // request is cancelled.
                boolean empty = 0 == s.length();
                mSendButton.setVisibility(empty ? GONE : VISIBLE);
                mMoreButton.setVisibility(empty ? VISIBLE : GONE);
                if (empty) {
                    notifyListener(ChatDetailInputListener::onAtCancelled);
                }
            }
        });
        mRecordButton.setOnTouchListener(this::onRecordTouch);
    }

    private boolean onRecordTouch(View view, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so no recording starts without a listener.
        if (null == mListener) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mRecording = true;
                mInCancelArea = false;
                mRecordButton.setPressed(true);
                mListener.onRecordStart();
                // Consuming the press is what makes the button receive the following move and up
                // events.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Coordinates are relative to the button. Example: with width 200, x = -5 or x =
                // 210 counts as outside.
                boolean outside = event.getX() < 0 || event.getY() < 0 || event.getX() > view.getWidth() || event.getY() > view.getHeight();
                if (outside != mInCancelArea) {
                    mInCancelArea = outside;
                    if (outside) {
                        mListener.onRecordCancelHint();
                    } else {
                        mListener.onRecordingHint();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                mRecording = false;
                mRecordButton.setPressed(false);
                // Whether release cancels is decided by the listener's isCancelZone, not by
                // mInCancelArea.
                if (mListener.isCancelZone()) {
                    mListener.onRecordCancel();
                } else {
                    mListener.onRecordEnd();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mRecording = false;
                mRecordButton.setPressed(false);
                // The system took the gesture away, which is reported apart from a normal release.
                mListener.onRecordSystemCancel();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recording would otherwise go on after the bar has left the window with no release to end
        // it.
        if (mRecording && null != mListener) {
            mRecording = false;
            mListener.onRecordStop();
        }
    }

    private void notifyListener(Consumer<ChatDetailInputListener> call) {
        if (null != mListener) {
            call.accept(mListener);
        }
    }

    public void setChatDetailInputListener(ChatDetailInputListener listener) {
        mListener = listener;
    }

    /** The screen the bar sits in (its activity closes the keyboard). */
    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public EditText getEmojiIconEditText() {
        return mInput;
    }

    public ChatInputType getChatInputType() {
        return mInputType;
    }

    /** visible: the bar takes text again (the voice switch shows); else it shows hold-to-talk. */
    public void setVoiceVisible(boolean visible) {
        mInputType = visible ? ChatInputType.Text : ChatInputType.Voice;
        mInput.setVisibility(visible ? VISIBLE : GONE);
        mRecordButton.setVisibility(visible ? GONE : VISIBLE);
        mVoiceSwitch.setSelected(!visible);
    }

    /** Puts text (e.g. an @-mention span) in at the cursor. */
    public void insertSpan(CharSequence text) {
        // A selection start below 0 is clamped, so the text then goes in at the beginning.
        int start = Math.max(0, mInput.getSelectionStart());
        mInput.getText().insert(start, text);
    }

    /** The @-mentions are in: the @ typed to ask for them goes and the mention flags reset. */
    public void clearData() {
        Editable text = mInput.getText();
        // The @ is deleted only if its index is still in range and still holds '@'. Example:
        // typing "hi @" stores index 3.
        if (0 <= mTypedAtIndex && mTypedAtIndex < text.length() && '@' == text.charAt(mTypedAtIndex)) {
            text.delete(mTypedAtIndex, mTypedAtIndex + 1);
        }
        // Resets even when the @ was already gone, so a later clearData cannot delete another
        // character.
        mTypedAtIndex = -1;
        insertingAt = false;
        multiAt = false;
    }

    /** No panel button shows as open. */
    public void clearInputState() {
        mEmojiButton.setSelected(false);
        mMoreButton.setSelected(false);
    }

    public void clearTextInput() {
        // Clearing fires afterTextChanged with empty text, which shows the more button and calls
        // onAtCancelled.
        mInput.setText("");
    }
}
