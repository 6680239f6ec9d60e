/*
 * Shows the bitmap held in the static InformerApp.imageBitmap full screen and closes when it is
 * tapped. The image comes from that shared field rather than from the intent, so it must be set
 * before this activity starts.
 */
package com.dranodex.informer.wear;

import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class ImageCardActivity extends WearableActivity {
    private static final String LOGTAG = "Informer/ImageCard";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(LOGTAG, "onCreate()");

        // With no bitmap, no layout is set at all and the activity stays open with an empty window
        // until it is dismissed.
        if (InformerApp.imageBitmap != null) {
            setContentView(R.layout.fullscreen_image);

            ImageView imageView = findViewById(R.id.image_place_id);
            imageView.setImageBitmap(InformerApp.imageBitmap);
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
