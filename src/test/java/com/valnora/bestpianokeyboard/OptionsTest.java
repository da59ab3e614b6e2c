/*
 * Opens Options from the Piano's drawer, picks an item in an option's dialog and checks that it is
 * saved in preferences and applied by the Piano that the choice relaunches, seen through key
 * widths and the C labels. Also covers labels hiding on narrow keys and the share, rate and
 * more-apps toolbar items, with their toast when no store app exists, on both Options and the
 * track list.
 */
package com.valnora.bestpianokeyboard;

import static com.valnora.bestpianokeyboard.Driver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valnora.Appx.AppxSplash.Const;
import com.valnora.bestpianokeyboard.options.Options;
import com.valnora.bestpianokeyboard.tracks.LoadTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class OptionsTest {

    /** Opens Options from the Piano's drawer. */
    static Options openOptions(Piano piano) {
        ListView menu = piano.findViewById(R.id.left_drawer);
        // Drawer row 1 is Options; position and id are both 1.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        // The Piano only records the intent, so Options is built from it by hand.
        Options options = Robolectric.buildActivity(Options.class, shadowOf(piano).getNextStartedActivity()).setup().get();
        idle(0);
        return options;
    }

    /** Picks an option row and an item of its dialog; returns the new Piano that shows it. */
    static Piano choose(Options options, int row, int item) {
        ListView list = options.findViewById(R.id.listview_list);
        list.performItemClick(list.getChildAt(row), row, row);
        // The chosen dialog item starts a new Piano, which is built from the recorded intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Intent next = shadowOf(options).getNextStartedActivity();
        Piano piano = Robolectric.buildActivity(Piano.class, next).setup().get();
        idle(0);
        return piano;
    }

    @Test
    public void keyCountAndSubtitlesAreSavedAndShownOnTheNewPiano() {
        Options options = openOptions(startPiano().get());
        // Tests run under Locale.US, and with no saved language Options leaves the default as it
        // is.
        assertEquals(Locale.US, Locale.getDefault());   // no saved language keeps the device's
        Piano piano = choose(options, 0, 2);
        assertEquals(10, Options.preferences.getInt(Options.KEYS_COUNT, 0));
        // Item 2 saves 10 keys: 640 px / 10 = 64 px per white key; note 23 is C4.
        assertEquals(64, key(piano, 23).getWidth());

        piano = choose(options, 1, 0);
        assertTrue(Options.preferences.getBoolean(Options.SUBTITLES, false));
        // The key's parent is its octave group, which holds the C label.
        View octave4 = (View) key(piano, 23).getParent();
        TextView c4 = octave4.findViewById(R.id.piano_buttonC_text);
        assertEquals("C4", c4.getText().toString());
        assertEquals(View.VISIBLE, c4.getVisibility());
        // Turning labels on leaves the key width unchanged.
        assertEquals(64, key(piano, 23).getWidth());

        piano = choose(options, 1, 1);
        assertEquals(View.INVISIBLE, ((View) key(piano, 23).getParent()).findViewById(R.id.piano_buttonC_text).getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h200dp-land-mdpi")
    public void subtitlesHideOnKeysNarrowerThan18Pixels() {
        Options options = openOptions(startPiano().get());
        choose(options, 1, 0);
        // Item 13 gives 21 keys on the 360 px screen: 360 / 21 = 17.1, so 17 px, under the 18 px
        // the label needs.
        Piano piano = choose(options, 0, 13);
        assertEquals(17, key(piano, 23).getWidth());
        View text = ((View) key(piano, 23).getParent()).findViewById(R.id.piano_buttonC_text);
        // Drawing is what brings the label's visibility up to date here.
        AppStartTest.draw(piano);
        assertEquals(View.INVISIBLE, text.getVisibility());
        text.layout(0, 0, 18, 24);     // wider again: shown though no longer drawn
        assertEquals(View.VISIBLE, text.getVisibility());

        // 360 / 19 = 18.9 truncates to 18 px, exactly the threshold, so the label stays visible.
        piano = choose(options, 0, 11);     // 19 keys: 18 px
        text = ((View) key(piano, 23).getParent()).findViewById(R.id.piano_buttonC_text);
        AppStartTest.draw(piano);
        assertEquals(View.VISIBLE, text.getVisibility());
    }

    /**
     * Each toolbar item must first start its intent, then, with activity checks on, fall back to a
     * toast, and up must finish the screen.
     */
    static void checkToolbarMenu(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.share_app);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the share message followed by the store link.
        assertEquals(Const.share_string + Const.package_name, share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.moreapp);
        assertEquals(Const.account_string, shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.rate_us);
        assertEquals(Const.package_name, shadowOf(activity).getNextStartedActivity().getDataString());

        // With checks on, startActivity throws ActivityNotFoundException for an intent nothing
        // resolves, which reaches the toast fallback.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.rate_us);
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion only sees a toast raised by more apps.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.moreapp);
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getApplication()).checkActivities(false);

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolbarMenusShareRateMoreAppsAndGoBack() {
        Piano piano = startPiano().get();
        checkToolbarMenu(openOptions(piano));
        // The Piano's load item starts LoadTrack, which gets the same toolbar checks.
        tap(piano, R.id.piano_load);
        checkToolbarMenu(Robolectric.buildActivity(LoadTrack.class, shadowOf(piano).getNextStartedActivity()).setup().get());
    }
}
