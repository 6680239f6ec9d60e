// Stand-in for Firebase Cloud Storage's StorageReference: a path in the local folder that
// FirebaseStorage keeps as its bucket. Uploads and downloads are file copies, done at once; the
// returned tasks are already complete.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    public Task<Void> putFile(Uri uri) {
        // Only the URI's path is read, so a content URI is not resolved as the library would
        // resolve it.
        return copy(new File(uri.getPath()), file);
    }

    public Task<Void> getFile(File destination) {
        return copy(file, destination);
    }

    private static Task<Void> copy(File from, File to) {
        try {
            to.getParentFile().mkdirs();
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
