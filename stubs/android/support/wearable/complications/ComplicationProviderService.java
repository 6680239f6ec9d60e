// Stand-in for the legacy Wear support library's
// android.support.wearable.complications.ComplicationProviderService (no registry serves it): a
// Service whose onComplicationUpdate the watch face host calls with a ComplicationManager to answer.
package android.support.wearable.complications;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class ComplicationProviderService extends Service {
    public static final String ACTION_COMPLICATION_UPDATE_REQUEST =
            "android.support.wearable.complications.ACTION_COMPLICATION_UPDATE_REQUEST";

    public abstract void onComplicationUpdate(int complicationId, int type, ComplicationManager manager);

    @Override
    public IBinder onBind(Intent intent) {
        // Null here, so nothing can bind; the library returns its update binder.
        return null;
    }
}
