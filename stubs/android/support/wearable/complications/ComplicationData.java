// Stand-in for the legacy Wear support library's android.support.wearable.complications.ComplicationData
// (no registry serves it): the data of one complication, made with its Builder.
package android.support.wearable.complications;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;

public class ComplicationData {
    public static final int TYPE_SHORT_TEXT = 3;
    public static final int TYPE_LONG_TEXT = 4;
    public static final int TYPE_SMALL_IMAGE = 7;

    private final int mType;
    private ComplicationText mLongTitle;
    private ComplicationText mLongText;
    private ComplicationText mShortText;
    private Icon mSmallImage;
    private Icon mIcon;
    private PendingIntent mTapAction;

    private ComplicationData(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public ComplicationText getLongTitle() {
        return mLongTitle;
    }

    public ComplicationText getLongText() {
        return mLongText;
    }

    public ComplicationText getShortText() {
        return mShortText;
    }

    public PendingIntent getTapAction() {
        return mTapAction;
    }

    public static final class Builder {
        private final ComplicationData mData;

        public Builder(int type) {
            mData = new ComplicationData(type);
        }

        public Builder setLongTitle(ComplicationText longTitle) {
            mData.mLongTitle = longTitle;
            return this;
        }

        public Builder setLongText(ComplicationText longText) {
            mData.mLongText = longText;
            return this;
        }

        public Builder setShortText(ComplicationText shortText) {
            mData.mShortText = shortText;
            return this;
        }

        public Builder setSmallImage(Icon smallImage) {
            mData.mSmallImage = smallImage;
            return this;
        }

        public Builder setIcon(Icon icon) {
            mData.mIcon = icon;
            return this;
        }

        public Builder setTapAction(PendingIntent tapAction) {
            mData.mTapAction = tapAction;
            return this;
        }

        /**
         * No check here; the support library's build() throws when a field the type requires, such
         * as the short text of TYPE_SHORT_TEXT, is missing.
         */
        public ComplicationData build() {
            return mData;
        }
    }
}
