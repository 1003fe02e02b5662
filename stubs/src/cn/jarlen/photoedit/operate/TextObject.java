package cn.jarlen.photoedit.operate;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the photo editor library's text object (see MultiInputTextView): a text, its
 * colour and size at a point. The text a dialog typed for the object being edited waits in
 * setPendingText until the view refreshes.
 */
public class TextObject extends ImageObject implements Parcelable {

    static String sPendingText;

    private String mText;

    private int mColor;

    private float mTextSize = 48;

    public TextObject(String text, float x, float y, int color) {
        mText = text;
        mX = x;
        mY = y;
        mColor = color;
    }

    protected TextObject(Parcel in) {
        mText = in.readString();
        mX = in.readFloat();
        mY = in.readFloat();
        mColor = in.readInt();
        mTextSize = in.readFloat();
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setTextSize(float textSize) {
        mTextSize = textSize;
    }

    /** Applies the changes (the view draws what is committed). */
    public void commit() {
    }

    /** The text typed for the object being edited; the view takes it on its next refresh. */
    public static void setPendingText(String text) {
        sPendingText = text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mText);
        dest.writeFloat(mX);
        dest.writeFloat(mY);
        dest.writeInt(mColor);
        dest.writeFloat(mTextSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TextObject> CREATOR = new Creator<TextObject>() {
        @Override
        public TextObject createFromParcel(Parcel in) {
            return new TextObject(in);
        }

        @Override
        public TextObject[] newArray(int size) {
            return new TextObject[size];
        }
    };
}
