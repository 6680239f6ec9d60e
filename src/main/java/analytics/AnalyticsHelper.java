/*
 * Uploads and downloads files in cloud storage by path under the storage root. A subclass's init
 * must set context and storage before either call, because both methods read those fields.
 * Transfers run asynchronously and callers get no result. Only a failure is reported, as a warning
 * in the log.
 */
package analytics;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;

/**
 * Cloud storage of voice messages: a recorded reply is uploaded under a name that the reply's
 * link carries, and a voice message is downloaded by the name its link ends with.
 */
public abstract class AnalyticsHelper {

    private static final String LOG_TAG = "Informer/AnalyticsHelper";

    protected Context context;
    protected FirebaseStorage storage;

    public abstract void init(Context context);

    public void uploadFile(Uri file, String remoteName) {
        // remoteName is used as a child path of the root reference, so the same name given to
        // downloadFile reaches the same object.
        storage.getReference().child(remoteName).putFile(file).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.w(LOG_TAG, "Failed to upload " + remoteName + ": " + e);
            }
        });
    }

    /**
     * Saves the file under localName in the app's files directory.
     */
    public void downloadFile(String remoteName, String localName) {
        // localName is resolved inside getFilesDir, so a plain name such as reply.m4a ends up
        // directly in the app's files directory.
        File local = new File(context.getFilesDir(), localName);
        storage.getReference().child(remoteName).getFile(local).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.w(LOG_TAG, "Failed to download " + remoteName + ": " + e);
            }
        });
    }
}
