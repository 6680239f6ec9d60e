// Stand-in for Firebase Cloud Storage (com.google.firebase.storage.FirebaseStorage), which no
// Maven registry serves and which needs a Google project. This one keeps the "bucket" in a folder
// on this machine (java.io.tmpdir/informer-cloud-storage), so a file uploaded under a name can be
// downloaded again by that name.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final File bucket;

    private FirebaseStorage(File bucket) {
        this.bucket = bucket;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            // The folder is not created here; the copy in putFile creates it on the first upload.
            instance = new FirebaseStorage(new File(System.getProperty("java.io.tmpdir"), "informer-cloud-storage"));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(bucket);
    }
}
