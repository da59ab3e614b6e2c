package com.valnora.bestpianokeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valnora.Appx.AppxSplash.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app as a user would: starts it from MainActivity, touches keys and desk items, and
 * hears the pitch of every sound written to an AudioTrack.
 */
final class Driver {
    /** Pitch in Hz of each sound played, in order. */
    static final List<Double> sounds = new ArrayList<>();

    static ActivityController<Piano> startPiano() {
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> sounds.add(pitch(data, format.getSampleRate())));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_start).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<Piano> piano = Robolectric.buildActivity(Piano.class, intent).setup();
        idle(0);
        sounds.clear();
        return piano;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Frequency of 16-bit mono PCM from its zero crossings. */
    static double pitch(byte[] pcm, int sampleRate) {
        int crossings = 0, frames = pcm.length / 2;
        boolean negative = false;
        for (int i = 0; i < frames; i++) {
            boolean n = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8)) < 0;
            if (i > 0 && n != negative) crossings++;
            negative = n;
        }
        return crossings / 2.0 * sampleRate / frames;
    }

    /** The key view whose sound id is noteId. */
    static ImageView key(Piano piano, int noteId) {
        return find(piano.findViewById(R.id.piano_scroll), noteId);
    }

    private static ImageView find(View v, int noteId) {
        if (v instanceof ImageView && Integer.valueOf(noteId).equals(v.getTag(R.string.tag_sound)))
            return (ImageView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ImageView found = find(((ViewGroup) v).getChildAt(i), noteId);
                if (found != null) return found;
            }
        return null;
    }

    static boolean lit(Piano piano, int noteId) {
        int tag = (Integer) key(piano, noteId).getTag(R.string.tag_id);
        return tag == R.drawable.white_button || tag == R.drawable.black_button_on;
    }

    /** Sends a keyboard touch: action with each pointer on the given key (white keys low, below the black). */
    static void touchKeys(Piano piano, int action, int... noteIds) {
        View scroll = piano.findViewById(R.id.piano_scroll);
        int[] s = new int[2], k = new int[2];
        scroll.getLocationOnScreen(s);
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[noteIds.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[noteIds.length];
        for (int i = 0; i < noteIds.length; i++) {
            View key = key(piano, noteIds[i]);
            key.getLocationOnScreen(k);
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = k[0] - s[0] + key.getWidth() / 2f;
            coords[i].y = k[1] - s[1] + (noteIds[i] < 52 ? key.getHeight() - 5 : key.getHeight() / 2f);
        }
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, noteIds.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Presses and lifts a desk item (play, record, arrows...). */
    static void tap(Piano piano, int id) {
        View item = piano.findViewById(id);
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
