/*
 * Builds the platform's play-from-search intent so a music app can find and play a given title.
 */
package app.util;

import android.app.SearchManager;
import android.content.Intent;
import android.provider.MediaStore;

public class MusicSearchIntents {

    /**
     * An intent for the phone's music player to search and play the title. It is started from a
     * service, so it opens a new task.
     */
    public static Intent createSearchIntent(String title) {
        Intent intent = new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
        intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, "vnd.android.cursor.item/*");
        intent.putExtra(SearchManager.QUERY, title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
