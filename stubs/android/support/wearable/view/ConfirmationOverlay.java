// Stand-in for the legacy Wear support library's android.support.wearable.view.ConfirmationOverlay
// (no registry serves it): shows a short success or failure notice over the given activity.
package android.support.wearable.view;

import android.app.Activity;
import android.widget.Toast;

public class ConfirmationOverlay {
    public static final int SUCCESS_ANIMATION = 0;
    public static final int FAILURE_ANIMATION = 1;
    public static final int OPEN_ON_PHONE_ANIMATION = 2;

    private int mType = SUCCESS_ANIMATION;

    public ConfirmationOverlay setType(int type) {
        mType = type;
        return this;
    }

    public void showOn(Activity activity) {
        // A Toast here, open-on-phone showing as success; the library animates an overlay.
        Toast.makeText(activity, mType == FAILURE_ANIMATION ? "\u2716" : "\u2714", Toast.LENGTH_SHORT).show();
    }
}
