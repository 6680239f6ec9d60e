// Stand-in for the legacy Wear support library's android.support.wearable.activity.WearableActivity
// (no registry serves it): a plain Activity; ambient mode is never entered here, so the ambient
// callbacks are empty hooks that subclasses may override.
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;

public class WearableActivity extends Activity {

    /**
     * Empty here; the support library's call turns on ambient mode.
     */
    public void setAmbientEnabled() {
    }

    public void onEnterAmbient(Bundle ambientDetails) {
    }

    public void onExitAmbient() {
    }

    public void onUpdateAmbient() {
    }
}
