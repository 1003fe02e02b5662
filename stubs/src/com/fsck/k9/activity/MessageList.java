package com.fsck.k9.activity;

import android.app.Activity;

/**
 * Stand-in for the K-9 mail library's message list screen (not served by any registry): opened
 * with "account" and "folder", or with a "message_reference" to show one message.
 */
public class MessageList extends Activity {
}
