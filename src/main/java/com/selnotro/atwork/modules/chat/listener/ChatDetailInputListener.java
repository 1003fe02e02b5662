package com.selnotro.atwork.modules.chat.listener;

/**
 * What the chat input bar (ChatDetailInputView) tells its screen: panel buttons, the voice
 * button's press, move and release, the text to send and the @ key.
 */
public interface ChatDetailInputListener {

    void onMoreClick();

    void onEmojiClick();

    /** The text field was tapped: the emoji/more panels give way to the keyboard. */
    void onPanelsHide();

    /** The system took the touch away while recording (e.g. a call). */
    void onRecordSystemCancel();

    void onRecordStart();

    /** The voice button was released inside: the recording is sent. */
    void onRecordEnd();

    /** The finger moved off the voice button: releasing now cancels. */
    void onRecordCancelHint();

    /** The voice button was released off it: the recording is dropped. */
    void onRecordCancel();

    /** The bar went away while recording: the recording ends. */
    void onRecordStop();

    void onSendText(String text);

    void onUnused();

    /** An @ was typed: the screen picks whom to mention. */
    void onAtClick();

    /** The finger is back on the voice button. */
    void onRecordingHint();

    /** The bar switched between text and voice: panels and keyboard close. */
    void onInputReset();

    /** The record dialog shows the cancel state. */
    boolean isCancelZone();

    /** The text was cleared: no one is mentioned any more. */
    void onAtCancelled();
}
