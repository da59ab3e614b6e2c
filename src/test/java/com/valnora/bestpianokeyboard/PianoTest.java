/*
 * Drives the Piano through Driver's touches and taps and hears each sound through Driver.sounds.
 * Keys must light and sound their pitch under several fingers and slides, arrows and the mini
 * piano must scroll the keyboard, recording must store timed notes that playback replays in time,
 * stops and restarts, the song list must play device audio with seek and pause, and the menu and
 * back keys must act in order.
 */
package com.valnora.bestpianokeyboard;

import static com.valnora.bestpianokeyboard.Driver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.valnora.Appx.AppxSplash.Const;
import com.valnora.Appx.AppxSplash.MainActivity;
import com.valnora.bestpianokeyboard.options.Options;
import com.valnora.bestpianokeyboard.tracks.LoadTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class PianoTest {

    /**
     * Second finger down: pointer index 1 shifted into the action's index bits, ORed with
     * ACTION_POINTER_DOWN.
     */
    static final int POINTER_1_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    @Test
    public void keysLightAndSoundTheirPitchWithSeveralFingers() {
        Piano piano = startPiano().get();
        // Note 28: (28 - 2) / 7 = 3 octaves, step 9, MIDI 24 + 36 + 9 = 69, 440 Hz.
        touchKeys(piano, MotionEvent.ACTION_DOWN, 28);          // A4
        assertTrue(lit(piano, 28));
        assertEquals(440, sounds.get(0), 2);
        // Note 68: (68 - 53) / 5 = 3, step 1, MIDI 61, 440 × 2^(-8/12) ≈ 277.2 Hz.
        touchKeys(piano, POINTER_1_DOWN, 28, 68);                // and C#4
        assertTrue(lit(piano, 68));
        assertEquals(277.2, sounds.get(1), 2);
        // ACTION_UP ends the whole gesture, so both keys go dark, not just the one under the
        // listed pointer.
        touchKeys(piano, MotionEvent.ACTION_UP, 28);
        // The keys are checked only after 100 ms of main-looper time.
        idle(100);
        assertFalse(lit(piano, 28));
        assertFalse(lit(piano, 68));
    }

    @Test
    public void slidingMovesToTheNextKey() {
        Piano piano = startPiano().get();
        // Note 25 is MIDI 64, E4.
        touchKeys(piano, MotionEvent.ACTION_DOWN, 25);          // E4
        // Sliding onto note 26 (MIDI 65, 349.2 Hz) releases E4 and makes F4 the second sound.
        touchKeys(piano, MotionEvent.ACTION_MOVE, 26);          // F4
        assertFalse(lit(piano, 25));
        assertTrue(lit(piano, 26));
        assertEquals(349.2, sounds.get(1), 2);
        // Sounds so far: E4, F4, and now A4 as the third.
        touchKeys(piano, POINTER_1_DOWN, 26, 28);               // a second finger on A4
        // The first finger stays on F4; the second slides to note 29 (MIDI 71, 493.9 Hz), the
        // fourth sound.
        touchKeys(piano, MotionEvent.ACTION_MOVE, 26, 29);      // slides to B4
        assertFalse(lit(piano, 28));
        assertTrue(lit(piano, 29));
        assertEquals(493.9, sounds.get(3), 2);
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp-land-mdpi")             // mini piano view wider than its bitmap
    public void arrowsRewindsAndMiniPianoMoveTheKeyboard() {
        Piano piano = startPiano().get();
        View scroll = piano.findViewById(R.id.piano_scroll);
        // The keyboard opens scrolled by 23 white keys, so C4 is at the left edge.
        int start = scroll.getScrollX(), key = piano.m_nWhiteKeyWidth;
        assertEquals(23 * key, start);
        // right1 moves one white key and left8 then moves eight back: 1 - 8 = -7.
        tap(piano, R.id.piano_minipiano_right1);
        assertEquals(start + key, scroll.getScrollX());
        tap(piano, R.id.piano_minipiano_left8);
        assertEquals(start - 7 * key, scroll.getScrollX());

        View mini = piano.findViewById(R.id.piano_minipiano);
        View left = piano.findViewById(R.id.piano_minipiano_shadow_left);
        View right = piano.findViewById(R.id.piano_minipiano_shadow_right);
        // A touch near the mini piano's left end scrolls the keyboard to 0.
        mini.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
        assertEquals(0, scroll.getScrollX());
        idle(0);
        assertEquals(0, left.getWidth());
        int shown = mini.getWidth() - right.getWidth();
        // The part left uncovered by the shadows is the mini width × 12 / 52, the share of the 52
        // white keys that fit on screen here.
        assertEquals(mini.getWidth() * 12 / 52.0, shown, 2);

        // A touch at the mini piano's middle centres the keyboard on white key 26, half of 52.
        mini.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, mini.getWidth() / 2f, 5, 0));
        idle(0);
        assertEquals(26 * key, scroll.getScrollX() + piano.m_nDeviceWidth / 2, 1);
        // The uncovered window keeps its width as it moves.
        assertEquals(left.getWidth() + shown, mini.getWidth() - right.getWidth(), 2);
        assertEquals(left.getWidth(), right.getWidth(), 2);                  // the uncovered part is mid-way, where the touch was
    }

    @Test
    public void volumeDialogSetsTheMusicStream() {
        Piano piano = startPiano().get();
        // A touch on the banner opens the volume dialog.
        piano.findViewById(R.id.piano_banner).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        SeekBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.media_seekBar);
        AudioManager audio = (AudioManager) piano.getSystemService(Context.AUDIO_SERVICE);
        // The seek bar's progress goes straight to STREAM_MUSIC, and its max is that stream's max
        // volume.
        bar.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
    }

    /** Records A4 at once and C#4 1.2 s later, stopping at 65 s. */
    static void record(Piano piano) {
        tap(piano, R.id.piano_record);
        playRecording(piano);
    }

    /**
     * A4 at 0 ms, C#4 at 1200 ms, then 63800 ms more, so the second record tap stops at 65000 ms.
     */
    static void playRecording(Piano piano) {
        touchKeys(piano, MotionEvent.ACTION_DOWN, 28);
        touchKeys(piano, MotionEvent.ACTION_UP, 28);
        idle(1200);
        touchKeys(piano, MotionEvent.ACTION_DOWN, 68);
        touchKeys(piano, MotionEvent.ACTION_UP, 68);
        idle(63800);
        tap(piano, R.id.piano_record);
    }

    @Test
    public void recordStoresNotesWithTimesAndShowsTheTrack() {
        Piano piano = startPiano().get();
        // The first record tap starts recording; 0xFFFF0000 is opaque red in ARGB.
        tap(piano, R.id.piano_record);
        Chronometer timer = piano.findViewById(R.id.piano_timer);
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals(0xFFFF0000, timer.getCurrentTextColor());
        View recorder = piano.findViewById(R.id.piano_recorder);
        // The recorder mark blinks: shown after 250 ms, hidden after 500.
        idle(250);
        assertEquals(View.VISIBLE, recorder.getVisibility());
        idle(250);
        assertEquals(View.INVISIBLE, recorder.getVisibility());
        playRecording(piano);

        // 65 s is formatted as 01:05 in the new track's name.
        assertEquals("New track (01:05)", ((TextView) piano.findViewById(R.id.piano_trackname)).getText().toString());
        // Three records: the two notes and a last one with noteId -1 at the stop.
        assertEquals(3, piano.m_vectRecords.size());
        assertEquals(68, piano.m_vectRecords.get(1).noteId);
        assertEquals(1200, piano.m_vectRecords.get(1).time - piano.m_vectRecords.get(0).time);
        assertEquals(-1, piano.m_vectRecords.get(2).noteId);
        assertEquals(View.INVISIBLE, timer.getVisibility());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(piano.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playBackSoundsTheNotesInTimeAndStops() {
        Piano piano = startPiano().get();
        record(piano);
        // Two left8 taps move the view 14 white keys left before playback.
        tap(piano, R.id.piano_minipiano_left8);
        tap(piano, R.id.piano_minipiano_left8);
        sounds.clear();
        tap(piano, R.id.piano_play);
        // m_nCurrentState is 2 while playing, 1 while recording and 0 when idle, as these asserts
        // show.
        assertEquals(2, piano.m_nCurrentState);
        idle(10);
        assertEquals(1, sounds.size());
        assertEquals(440, sounds.get(0), 2);
        assertTrue(lit(piano, 28));
        assertTrue(piano.findViewById(R.id.piano_scroll).getScrollX() > 7 * piano.m_nWhiteKeyWidth);
        // At 1110 ms the note due at 1200 ms has not sounded; by 1210 ms it has.
        idle(1100);
        assertEquals(1, sounds.size());
        idle(100);
        assertEquals(277.2, sounds.get(1), 2);
        // After the recording's 65 s, playback ends and the state is back to 0.
        idle(64000);
        assertEquals(0, piano.m_nCurrentState);

        // A start followed at once by a stop sounds nothing within 2 s: still two sounds.
        tap(piano, R.id.piano_play);
        tap(piano, R.id.piano_play);
        assertEquals(0, piano.m_nCurrentState);
        idle(2000);
        assertEquals(2, sounds.size());

        tap(piano, R.id.piano_play);                            // stopped at +400, restarted 130 ms later
        // Restart replays from the beginning: A4 at 530 ms makes the fourth sound, and C#4 at 530
        // + 1200 = 1730 ms, not yet heard at 1630 but heard by 1830.
        idle(400);
        tap(piano, R.id.piano_play);
        idle(130);
        tap(piano, R.id.piano_play);
        idle(1100);
        assertEquals(4, sounds.size());
        idle(200);
        assertEquals(5, sounds.size());
        // The rest of the recording adds no sound and leaves no key lit.
        idle(64000);
        assertEquals(5, sounds.size());
        assertFalse(lit(piano, 28) || lit(piano, 68));

        tap(piano, R.id.piano_record);                          // E4 and G4 with two fingers
        touchKeys(piano, MotionEvent.ACTION_DOWN, 25);
        touchKeys(piano, POINTER_1_DOWN, 25, 27);
        touchKeys(piano, MotionEvent.ACTION_UP, 25, 27);
        idle(100);
        tap(piano, R.id.piano_record);
        tap(piano, R.id.piano_play);
        idle(50);
        // Both notes were recorded at almost the same time, so both are lit 50 ms into playback.
        assertTrue(lit(piano, 25) && lit(piano, 27));
        idle(2000);
        assertFalse(lit(piano, 25) || lit(piano, 27));
    }

    @Test
    public void playWarnsWhileRecordingAndOpensTheTrackListWithNothingRecorded() {
        Piano piano = startPiano().get();
        // With nothing recorded, play opens the track list instead.
        tap(piano, R.id.piano_play);
        assertEquals(LoadTrack.class.getName(), shadowOf(piano).getNextStartedActivity().getComponent().getClassName());
        tap(piano, R.id.piano_record);
        // While recording, play only shows a warning and the state stays 1.
        tap(piano, R.id.piano_play);
        assertEquals(piano.getString(R.string.msg_cannotduringrecord), ShadowToast.getTextOfLatestToast());
        assertEquals(1, piano.m_nCurrentState);
    }

    @Test
    public void timerConversionShowsHoursOnlyWhenThereAreAny() {
        Piano piano = startPiano().get();
        // 125000 ms is 2 min 5 s; 3725000 ms is 1 h 2 min 5 s and gains an hour field.
        assertEquals("02:05", piano.timerConversion(125000));
        assertEquals("01:02:05", piano.timerConversion(3725000));
    }

    @Test
    public void songListPlaysTheChosenSongAndItsControlsWork() {
        Piano piano = startPiano().get();
        // Play with no song chosen shows the empty-playlist toast.
        piano.findViewById(R.id.button_play).performClick();
        assertEquals(piano.getString(R.string.empty_playlist), ShadowToast.getTextOfLatestToast());

        RecyclerView list = openSongList(piano);
        // Each row is a TextView holding the song's title.
        assertEquals("Moonlight", ((TextView) list.getChildAt(0)).getText().toString());
        // Choosing a row dismisses the dialog and starts the song; 185000 ms shows as 03:05.
        list.getChildAt(0).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Moonlight", ((TextView) piano.findViewById(R.id.nowPlayingLabel)).getText().toString());
        assertEquals("03:05", ((TextView) piano.findViewById(R.id.totalTimeLabel)).getText().toString());
        idle(3000);
        assertEquals("00:02", elapsed(piano));

        SeekBar bar = piano.findViewById(R.id.audio_seekBar);
        // setProgress from code does not raise onStopTrackingTouch, so the listener is called by
        // hand, as at the end of a drag.
        bar.setProgress(60000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(1000);
        // 60000 ms is one minute, so a second later the label reads 01:0x.
        assertTrue(elapsed(piano).startsWith("01:0"));

        // The play button toggles: this click pauses, so elapsed time freezes until the next click
        // resumes.
        piano.findViewById(R.id.button_play).performClick();
        idle(1000);
        String paused = elapsed(piano);
        idle(3000);
        assertEquals(paused, elapsed(piano));
        piano.findViewById(R.id.button_play).performClick();
        idle(3000);
        assertNotEquals(paused, elapsed(piano));
    }

    /** Puts a song in the media store and opens the Piano's song list. */
    static RecyclerView openSongList(Piano piano) {
        // 185000 ms is a 3:05 song.
        Songs.add(piano, "Moonlight", "/sdcard/Music/moonlight.mp3", 185000);
        piano.findViewById(R.id.piano_load_songlist).performClick();
        idle(0);
        return ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
    }

    static String elapsed(Piano piano) {
        return ((TextView) piano.findViewById(R.id.elapsedTimeLabel)).getText().toString();
    }

    @Test
    public void drawerMenuOpensRateUsOptionsAndAbout() {
        Piano piano = startPiano().get();
        DrawerLayout drawer = piano.findViewById(R.id.drawer_layout);
        ListView menu = piano.findViewById(R.id.left_drawer);
        piano.findViewById(R.id.piano_settings).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(menu));
        // The menu key closes the open drawer.
        piano.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(menu));

        idle(0);
        // Row 0 opens the store page with ACTION_VIEW, row 1 Options, row 2 an About popup closed
        // by its OK button.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        Intent rate = shadowOf(piano).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Const.package_name, rate.getDataString());
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        assertEquals(Options.class.getName(), shadowOf(piano).getNextStartedActivity().getComponent().getClassName());
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        PopupWindow about = shadowOf(piano.getApplication()).getLatestPopupWindow();
        assertTrue(about.isShowing());
        about.getContentView().findViewById(R.id.buttonOK).performClick();
        assertFalse(about.isShowing());
    }

    /** Runs the drawer's slide to its end, as the frames that draw it would. */
    static void settle(DrawerLayout drawer) {
        // 100 frames of 16 ms, 1.6 s in all, with computeScroll after each to advance the slide.
        for (int i = 0; i < 100; i++) {
            idle(16);
            drawer.computeScroll();
        }
    }

    static void back(Piano piano) {
        // Down and up are both sent, as a real key press would be.
        piano.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        piano.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Lets work posted by the back handling run.
        idle(1000);
    }

    @Test
    public void backClosesTheDrawerThenShowsRatingThenGoesToTheStartScreen() {
        Piano piano = startPiano().get();
        DrawerLayout drawer = piano.findViewById(R.id.drawer_layout);
        piano.findViewById(R.id.piano_settings).performClick();
        settle(drawer);
        // The first back only closes the drawer and starts nothing.
        back(piano);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(piano.findViewById(R.id.left_drawer)));
        assertNull(shadowOf(piano).getNextStartedActivity());

        // The second back shows the rating page in the fragment placeholder.
        back(piano);
        assertTrue(piano.getSupportFragmentManager().findFragmentById(R.id.fragments_placeholder) instanceof ViewPagerFragment);
        assertNotNull(piano.findViewById(R.id.button_rate));
        piano.findViewById(R.id.button_rate).performClick();
        assertEquals(Const.package_name, shadowOf(piano).getNextStartedActivity().getDataString());

        openSongList(piano).getChildAt(0).performClick();
        MediaPlayer song = piano.mediaPlayer;
        assertTrue(song.isPlaying());
        // The third back releases the playing MediaPlayer, state END, and starts MainActivity
        // exactly once.
        back(piano);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(song).getState());
        assertEquals(MainActivity.class.getName(), shadowOf(piano).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(piano).getNextStartedActivity());
        // With the player released, play reports an empty playlist again.
        piano.findViewById(R.id.button_play).performClick();
        assertEquals(piano.getString(R.string.empty_playlist), ShadowToast.getTextOfLatestToast());
    }
}
