/*
 * Plays the video file "informer.mp4" from the app's internal files directory full-screen in a
 * VideoView. Playback starts once the player is prepared, which also hides a placeholder view, and
 * tapping the video toggles pause and play. Playback errors appear as a toast, and the activity
 * finishes whenever it stops. With EXO false as initialised, only the VideoView branch runs.
 */
package com.dranodex.informer.wear;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.wearable.activity.WearableActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

public class VideoActivity extends WearableActivity {

    private static final String LOGTAG = "Informer/VideoCard";
    SharedPreferences mPreferences;
    private ImageView videoBadBtn;
    private ImageView videoGoodBtn;
    /**
     * When true, onCreate only logs and sets no layout.
     */
    boolean EXO = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        if (EXO) {
            Log.d(LOGTAG, "onCreate() ExoPlayer");
        }
        else {
            Log.d(LOGTAG, "onCreate() VideoView");
            setContentView(R.layout.video_card);

            final VideoView view = findViewById(R.id.videoPlayer);

            view.setBackgroundColor(Color.TRANSPARENT);
            // The file name is fixed; if the file is missing, the error listener reports it.
            final File src = new File(getApplicationContext().getFilesDir() + "/" + "informer.mp4");
            view.setVideoPath(src.toString());

            view.setOnClickListener(v -> {
                if (view.isPlaying())
                    view.pause();
                else
                    view.start();
            });

            // The placeholder stays visible until the player is prepared, and playback then starts
            // with no tap needed.
            view.setOnPreparedListener(mp -> {
                findViewById(R.id.placeholder).setVisibility(View.GONE);
                view.start();
            });
            view.setOnErrorListener((mp, what, extra) -> {
                Toast.makeText(getApplicationContext(), "Error: " + what + " " + extra, Toast.LENGTH_LONG).show();
                // Returning false leaves VideoView to carry on with its own default error handling
                // after the toast.
                return false;
            });

            // The confirmation view in the layout is always hidden on this screen.
            hideButtons();
        }
    }

    void hideButtons() {
        findViewById(R.id.videoConfirmation).setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        Log.d(LOGTAG, "onStop");
        super.onStop();

        // Finishing in onStop means leaving the screen ends the activity, so it is never resumed
        // with a paused video.
        finish();
    }
}
