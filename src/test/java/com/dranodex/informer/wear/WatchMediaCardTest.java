/*
 * Opens ImageCardActivity and VideoActivity directly. Neither takes its media from intent extras:
 * the image comes from the static InformerApp.imageBitmap and the video from a file named
 * informer.mp4 in the app's files directory, so each test prepares that shared state before
 * building the activity.
 */
package com.dranodex.informer.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The full-screen image and video of a card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = InformerApp.class)
public class WatchMediaCardTest {

    @Test
    public void imageCardShowsTheCardsImageAndATapClosesIt() {
        // A tiny bitmap is enough, as assertSame below checks the view holds this very object.
        InformerApp.imageBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ImageCardActivity activity = Robolectric.buildActivity(ImageCardActivity.class).setup().get();

        ImageView image = activity.findViewById(R.id.image_place_id);
        assertSame(InformerApp.imageBitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
        image.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoCardPlaysTheSavedVideoFile() {
        File video = new File(WatchDataLayer.context().getFilesDir(), "informer.mp4");
        // The bytes are never played here; only the path given to the player is compared.
        FileUtils.saveByteArrayToFile(new byte[] {0, 0, 0, 24}, video.getPath());
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();

        VideoView player = activity.findViewById(R.id.videoPlayer);
        // The shadow records the path passed to setVideoPath.
        assertEquals(video.getPath(), shadowOf(player).getVideoPath());
    }
}
