/*
 * Supplies init for AnalyticsHelper: it keeps the context and takes the default cloud storage
 * instance that uploads and downloads then use.
 */
package analytics;

import android.content.Context;

import com.google.firebase.storage.FirebaseStorage;

/**
 * The helper that MobileApp starts: it connects to the cloud storage.
 */
public class AnalyticsInitializer extends AnalyticsHelper {

    @Override
    public void init(Context context) {
        this.context = context;
        storage = FirebaseStorage.getInstance();
    }
}
