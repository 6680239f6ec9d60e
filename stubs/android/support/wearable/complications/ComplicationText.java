// Stand-in for the legacy Wear support library's android.support.wearable.complications.ComplicationText
// (no registry serves it): a plain text for a complication.
package android.support.wearable.complications;

import android.content.Context;

public class ComplicationText {
    private final CharSequence mText;

    private ComplicationText(CharSequence text) {
        mText = text;
    }

    public static ComplicationText plainText(CharSequence text) {
        return new ComplicationText(text);
    }

    public CharSequence getText(Context context, long dateTimeMillis) {
        return mText;
    }
}
