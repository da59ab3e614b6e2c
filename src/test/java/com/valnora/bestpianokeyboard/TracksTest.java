/*
 * Drives the Piano and track-list activities under Robolectric to check saving, listing, loading,
 * renaming and deleting recorded tracks, which live as files in a tracks folder under the app's
 * files directory. The helpers chain in order: recordAndSave records and saves through the name
 * dialog, openList builds LoadTrack from the intent Piano started, row reads a list row's text,
 * and pick clicks a row, then pauses and resumes Piano so it loads the choice. Notes played are
 * checked through Driver's shared sounds list, which pick clears first; results are checked
 * through the latest toast and the files on disk.
 */
package com.valnora.bestpianokeyboard;

import static com.valnora.bestpianokeyboard.Driver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnora.bestpianokeyboard.filemanage.RecordItem;
import com.valnora.bestpianokeyboard.filemanage.TracksTools;
import com.valnora.bestpianokeyboard.tracks.LoadTrack;
import com.valnora.bestpianokeyboard.tracks.LoadTrackItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class TracksTest {

    /** Records the two-note track and saves it under name. */
    static void recordAndSave(Piano piano, String name) {
        PianoTest.record(piano);
        tap(piano, R.id.piano_save);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The save dialog's custom view is the name field itself, so the cast depends on the
        // dialog setting a bare EditText as its view.
        EditText editText = (EditText) shadowOf(dialog).getView();
        editText.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /** Opens the track list from the Piano's load item. */
    static LoadTrack openList(Piano piano) {
        tap(piano, R.id.piano_load);
        // Robolectric records started activities rather than launching them, so the list is built
        // here from the intent Piano started.
        LoadTrack list = Robolectric.buildActivity(LoadTrack.class, shadowOf(piano).getNextStartedActivity()).setup().get();
        idle(0);
        return list;
    }

    static String row(LoadTrack list, int position, int id) {
        ListView view = list.findViewById(R.id.listview_list);
        // getChildAt counts only the rows laid out on screen, so position must be a visible row;
        // that holds for the one-row lists used here.
        return ((TextView) view.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** Picks a row and comes back to the Piano, which loads it. */
    static void pick(ActivityController<Piano> piano, LoadTrack list, int position) {
        ListView view = list.findViewById(R.id.listview_list);
        view.performItemClick(view.getChildAt(position), position, position);
        // Picking a row finishes the list at once; Piano gets the choice only when it comes back
        // to the front.
        assertTrue(list.isFinishing());
        sounds.clear();
        // Pausing and resuming stands for returning from the list; sounds was cleared just before,
        // so its first entry is the resume tone.
        piano.pause().resume();
        assertEquals(4186, sounds.remove(0), 10);   // onResume's muted C8
        // Advances time so the loaded track's notes get played before callers count sounds.
        idle(1300);
    }

    @Test
    public void saveWritesTheTrackUnderFilesTracks() {
        Piano piano = startPiano().get();
        PianoTest.record(piano);
        tap(piano, R.id.piano_save);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String name = ((EditText) shadowOf(dialog).getView()).getText().toString();
        // The name field comes prefilled with a digit pattern of the form dd-dd-dddd dd:dd.
        assertTrue(name.matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(piano.getString(R.string.msg_successsave), ShadowToast.getTextOfLatestToast());
        File[] files = new File(piano.getFilesDir(), "tracks").listFiles();
        // Exactly one file after one save.
        assertEquals(1, files.length);

        tap(piano, R.id.piano_save);
        // A second save tap, with no new recording, shows the not-loaded message instead of a new
        // name dialog.
        assertEquals(piano.getString(R.string.notrackloaded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedTrackLoadsShowsItsNameAndPlays() {
        ActivityController<Piano> controller = startPiano();
        Piano piano = controller.get();
        recordAndSave(piano, "Song");
        LoadTrack list = openList(piano);
        assertEquals("Song", row(list, 0, R.id.loadtrack_item_primary));
        assertEquals(piano.getString(R.string.duration) + " 01:05", row(list, 0, R.id.loadtrack_item_secondary));
        // Piano's label shows the track name followed by its duration in parentheses.
        pickAndHear(controller, list, "Song (01:05)");
    }

    static void pickAndHear(ActivityController<Piano> piano, LoadTrack list, String shown) {
        pick(piano, list, 0);
        assertEquals(shown, ((TextView) piano.get().findViewById(R.id.piano_trackname)).getText().toString());
        // Exactly two sounds must be heard, about 440 Hz and 277.2 Hz within 2 Hz, in that order;
        // a missing, extra or reordered note fails.
        assertEquals(2, sounds.size());
        assertEquals(440, sounds.get(0), 2);
        assertEquals(277.2, sounds.get(1), 2);
    }

    @Test
    public void renamedTrackIsListedAndStillPlaysAllItsNotes() {
        ActivityController<Piano> controller = startPiano();
        Piano piano = controller.get();
        recordAndSave(piano, "Song");
        LoadTrack list = openList(piano);
        ListView view = list.findViewById(R.id.listview_list);
        // The change bar opens the rename dialog, whose view is again the bare name field.
        view.getChildAt(0).findViewById(R.id.loadtrack_item_changebar).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Renamed");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // Confirming a rename closes the list and starts a fresh one, which is built from the
        // list's own started intent below.
        assertTrue(list.isFinishing());

        list = Robolectric.buildActivity(LoadTrack.class, shadowOf(list).getNextStartedActivity()).setup().get();
        idle(0);
        assertEquals("Renamed", row(list, 0, R.id.loadtrack_item_primary));
        assertEquals(piano.getString(R.string.duration) + " 01:05", row(list, 0, R.id.loadtrack_item_secondary));
        // Hearing both notes after the rename shows that renaming rewrote the name without losing
        // the note data.
        pickAndHear(controller, list, "Renamed (01:05)");
    }

    @Test
    public void deletedTrackLeavesTheListAndTheFiles() {
        Piano piano = startPiano().get();
        recordAndSave(piano, "Song");
        LoadTrack list = openList(piano);
        ListView view = list.findViewById(R.id.listview_list);
        view.getChildAt(0).findViewById(R.id.loadtrack_item_removebar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // Confirming removal deletes the file itself, not just the row.
        assertEquals(0, new File(piano.getFilesDir(), "tracks").listFiles().length);
        list = Robolectric.buildActivity(LoadTrack.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Deletion also restarts the list, and the new list has no rows.
        assertEquals(0, ((ListView) list.findViewById(R.id.listview_list)).getCount());
    }

    @Test
    public void unreadableTrackGivesTheLoadErrorToast() {
        ActivityController<Piano> controller = startPiano();
        Piano piano = controller.get();
        recordAndSave(piano, "Song");
        LoadTrack list = openList(piano);
        // The row stays on screen but its file is gone, so loading it must fail with the
        // load-error toast rather than crash.
        new File(piano.getFilesDir(), "tracks").listFiles()[0].delete();
        pick(controller, list, 0);
        assertEquals(piano.getString(R.string.msg_errorload), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyOrMissingTrackFilesBreakNeitherSaveListLoadNorRename() throws Exception {
        ActivityController<Piano> controller = startPiano();
        Piano piano = controller.get();
        File dir = new File(piano.getFilesDir(), "tracks");
        dir.mkdirs();
        File empty = new File(dir, "0.snd");
        // A zero-length file is placed in the folder before saving; the save must still succeed
        // and the list must skip it, leaving one row.
        empty.createNewFile();
        recordAndSave(piano, "Song");
        assertEquals(piano.getString(R.string.msg_successsave), ShadowToast.getTextOfLatestToast());
        LoadTrack list = openList(piano);
        assertEquals(1, ((ListView) list.findViewById(R.id.listview_list)).getCount());
        assertEquals("Song", row(list, 0, R.id.loadtrack_item_primary));

        File song = dir.listFiles((d, name) -> !name.equals(empty.getName()))[0];
        // Truncating the saved track to zero bytes makes it unreadable, so picking it gives the
        // load-error toast.
        new FileWriter(song).close();
        pick(controller, list, 0);
        assertEquals(piano.getString(R.string.msg_errorload), ShadowToast.getTextOfLatestToast());

        song.delete();
        ((ListView) list.findViewById(R.id.listview_list)).getChildAt(0).findViewById(R.id.loadtrack_item_changebar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // Renaming a track whose file is gone must not throw and must not recreate the file.
        assertFalse(song.exists());
    }

    @Test
    public void takenNamesGetANumber() throws InterruptedException {
        Piano piano = startPiano().get();
        TracksTools tt = new TracksTools(piano);
        Vector<RecordItem> notes = new Vector<>(Arrays.asList(new RecordItem(28, 0), new RecordItem(-1, 500)));
        for (int i = 0; i < 3; i++) {
            // Each save of the same name still returns true; the name is made unique rather than
            // rejected.
            assertTrue(tt.SaveTrackToFile("Song", "00:00", notes));
            Thread.sleep(5);    // files are named by the millisecond
        }
        String[] names = new String[3];
        int i = 0;
        for (LoadTrackItem item : tt.LoadTracksList())
            names[i++] = item.name;
        // Sorted because LoadTracksList order is not fixed here; the second and third saves get "
        // (1)" and " (2)".
        Arrays.sort(names);
        assertArrayEquals(new String[]{"Song", "Song (1)", "Song (2)"}, names);
    }

    @Test
    public void oldTagTrackListsWithNoDurationAndKeepsItsNotesOnRename() throws Exception {
        Piano piano = startPiano().get();
        File dir = new File(piano.getFilesDir(), "tracks");
        dir.mkdirs();
        File old = new File(dir, "1.snd");
        try (FileWriter w = new FileWriter(old)) {
            w.write(TracksTools.OLD_TRACK_TAG + "\nOld\n");
            // Raw note data follows the tag and name lines, with no duration line in between.
            w.write(new char[]{2, 28, 0, 68, 300, 0xFFFF});
        }
        LoadTrack list = openList(piano);
        assertEquals("Old", row(list, 0, R.id.loadtrack_item_primary));
        // With no stored duration, the row's secondary text is empty rather than a duration label.
        assertEquals("", row(list, 0, R.id.loadtrack_item_secondary));

        new TracksTools(piano).ChangeTrackName(new LoadTrackItem("New", old.getPath(), null));
        // Renaming an old-tag file replaces only the name line; the tag and the raw note
        // characters read back unchanged.
        assertEquals(TracksTools.OLD_TRACK_TAG + "\nNew\n" + new String(new char[]{2, 28, 0, 68, 300, 0xFFFF}),
                new String(Files.readAllBytes(old.toPath()), "UTF-8"));
    }
}
