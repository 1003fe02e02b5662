/*
 * Carries the one App the message history screen shows through an intent. The App is written and
 * read as a Serializable inside the parcel, so App must be serializable.
 */
package com.selnotro.atwork.modules.chat.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.model.app.App;

/**
 * What the message history screen shows: the messages of one service app.
 */
public class MessageHistoryViewAction implements Parcelable {

    private final App mApp;

    public MessageHistoryViewAction(App app) {
        mApp = app;
    }

    public App getApp() {
        return mApp;
    }

    protected MessageHistoryViewAction(Parcel in) {
        // Reads back the single value writeToParcel writes.
        mApp = (App) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mApp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR field to rebuild the object from a parcel.
     */
    public static final Creator<MessageHistoryViewAction> CREATOR = new Creator<MessageHistoryViewAction>() {
        @Override
        public MessageHistoryViewAction createFromParcel(Parcel in) {
            return new MessageHistoryViewAction(in);
        }

        @Override
        public MessageHistoryViewAction[] newArray(int size) {
            return new MessageHistoryViewAction[size];
        }
    };
}
