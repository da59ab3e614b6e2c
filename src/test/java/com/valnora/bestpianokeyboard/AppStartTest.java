/*
 * Renders activities into bitmaps with native graphics and checks that the start button leads to a
 * Piano whose 88 key views split into 52 white and 36 black by their drawable tag, and that the
 * shared player can sound note 0.
 */
package com.valnora.bestpianokeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valnora.Appx.AppxSplash.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app from its launcher activity, presses its button and saves a picture of each screen
 * under target/ (the README's start command runs this class alone).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class AppStartTest {

    /**
     * The decor must be laid out first: a zero width or height makes createBitmap throw.
     */
    static Bitmap draw(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void savePicture(Activity activity, String file) throws Exception {
        // PNG ignores the quality argument; the target directory must exist or the stream
        // constructor throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void startOpensPianoWithAllKeys() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        savePicture(main, "target/start.png");
        main.findViewById(R.id.button_start).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Piano.class.getName(), next.getComponent().getClassName());

        Piano piano = Robolectric.buildActivity(Piano.class, next).setup().visible().get();
        // Runs work the Piano posted during setup before the picture and the key count.
        Driver.idle(0);
        savePicture(piano, "target/piano.png");
        int white = 0, black = 0;
        for (int id = 0; id < 88; id++) {
            Object tag = Driver.key(piano, id).getTag(R.string.tag_id);
            // The tag_id tag holds the drawable a key currently shows, so unlit keys are counted
            // by their off drawables.
            if (tag.equals(R.drawable.white_button_off)) white++;
            if (tag.equals(R.drawable.black_button)) black++;
        }
        assertEquals(52, white);
        assertEquals(36, black);
        // Note 0 is A0; playSound returns true once its AudioTrack has started.
        assertTrue(Piano.snd.playSound(piano, 0));
    }
}
