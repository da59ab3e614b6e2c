/*
 * Binds saved tracks to list rows and handles the per-row rename and delete icons. getView fills
 * each row from m_Data and attaches fresh click listeners that capture that row's item. A listener
 * opens a confirmation dialog; on OK the name is saved through TracksTools or the file is deleted.
 * RestartActivity then replaces the screen with a new LoadTrack, which reloads the list. The
 * context must be an Activity, because both getView and RestartActivity cast it.
 */
package com.valnora.bestpianokeyboard.tracks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnora.bestpianokeyboard.R;
import com.valnora.bestpianokeyboard.filemanage.TracksTools;

import java.io.File;

public class LoadTrackArray extends ArrayAdapter<LoadTrackItem> {
    Context m_Context;
    int m_nLayoutID;
    /**
     * Same array passed to the superclass; getView reads items from it by position.
     */
    LoadTrackItem m_Data[] = null;

    public LoadTrackArray(Context context, int resource, LoadTrackItem[] objects)
    {
        super(context, resource, objects);
        this.m_Context = context;
        this.m_nLayoutID = resource;
        this.m_Data = objects;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        LoadTrackContainer holder;
        // View-holder pattern: inflate and look up child views only for a new row, and store the
        // holder in the row's tag for reuse.
        if(row == null)
        {
            LayoutInflater inflater = ((Activity)m_Context).getLayoutInflater();
            row = inflater.inflate(m_nLayoutID, parent, false);

            holder = new LoadTrackContainer();
            holder.primary = row.findViewById(R.id.loadtrack_item_primary);
            holder.secondary = row.findViewById(R.id.loadtrack_item_secondary);
            holder.removeBar = row.findViewById(R.id.loadtrack_item_removebar);
            holder.changeBar = row.findViewById(R.id.loadtrack_item_changebar);

            row.setTag(holder);
        }
        else
        {
            // A recycled row already carries its holder, so no lookups are repeated.
            holder = (LoadTrackContainer) row.getTag();
        }

        LoadTrackItem track= m_Data[position];

        holder.primary.setText(track.name);
        // The text is cleared when there is no duration, so a recycled row does not keep the
        // previous item's duration.
        if(track.duration != null)
            holder.secondary.setText(m_Context.getResources().getString(R.string.duration) + " " + track.duration);
        else
            holder.secondary.setText("");

        // New listeners on every bind make a recycled row act on the item it now shows, not the
        // one it showed before.
        holder.changeBar.setOnClickListener(new OnChangeTrackName(track));
        holder.removeBar.setOnClickListener(new OnRemoveTrack(track));


        return row;
    }

    private static class LoadTrackContainer
    {
        public TextView primary;
        public TextView secondary;
        public ImageView removeBar;
        public ImageView changeBar;
    }

    /**
     * The input box starts with the current name. On OK the item is changed in place, then passed
     * to TracksTools.ChangeTrackName. Cancel passes a null listener, so the dialog only closes.
     */
    public void ChangeName(final LoadTrackItem loadTrackItem)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(m_Context);
        alert.setTitle(m_Context.getString(R.string.msg_edittitle));
        alert.setMessage(m_Context.getString(R.string.msg_edit));

        // Set an EditText view to get user input
        final EditText input = new EditText(m_Context);
        input.setText(loadTrackItem.name);

        alert.setView(input);
        alert.setPositiveButton(m_Context.getString(R.string.ok), new DialogInterface.OnClickListener(){
            @Override
            public final void onClick(DialogInterface dialog, int whichButton) {
                // Any text is accepted as is, including an empty string.
                loadTrackItem.name = input.getText().toString();

                TracksTools tt = new TracksTools(m_Context);
                tt.ChangeTrackName(loadTrackItem);

                RestartActivity();
            }
        });

        alert.setNegativeButton(m_Context.getString(R.string.cancel), null);
        alert.create().show();
    }

    /**
     * Asks for confirmation; only OK deletes anything, and Cancel simply closes the dialog.
     */
    public void RemoveTrack(final LoadTrackItem loadTrackItem)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(m_Context);
        alert.setTitle(m_Context.getString(R.string.msg_deletetitle));
        alert.setMessage(m_Context.getString(R.string.msg_delete));

        alert.setPositiveButton(m_Context.getString(R.string.ok), new DialogInterface.OnClickListener(){
            @Override
            public final void onClick(DialogInterface dialog, int whichButton) {
                File fileDel = new File(loadTrackItem.path);
                // The boolean result of delete is not read; the restart follows either way.
                fileDel.delete();

                RestartActivity();
            }
        });

        alert.setNegativeButton(m_Context.getString(R.string.cancel), null);
        alert.create().show();
    }

    /**
     * Starts a new LoadTrack and finishes this one with no transition animation, so the list looks
     * refreshed in place.
     */
    private void RestartActivity()
    {
        Intent intent = new Intent(m_Context, LoadTrack.class);
        m_Context.startActivity(intent);
        ((Activity)m_Context).overridePendingTransition(0, 0);
        ((Activity)m_Context).finish();
    }


    /**
     * Holds the item captured in getView at bind time.
     */
    private class OnRemoveTrack implements View.OnClickListener
    {
        private LoadTrackItem track = null;

        public OnRemoveTrack(LoadTrackItem track)
        {
            this.track = track;
        }

        @Override
        public void onClick(final View view)
        {
            ((ImageView)view).setImageResource(R.drawable.ic_baseline_delete_forever_24);
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() { ((ImageView)view).setImageResource(R.drawable.ic_baseline_delete_forever_24);
                }}, 80);

            // Opens the delete dialog straight away; the delayed icon reset runs on its own.
            RemoveTrack(track);
        }
    }

    /**
     * Holds the item captured in getView at bind time.
     */
    private class OnChangeTrackName implements View.OnClickListener
    {
        private LoadTrackItem track = null;

        public OnChangeTrackName(LoadTrackItem track)
        {
            this.track = track;
        }

        @Override
        public void onClick(final View view)
        {
            ((ImageView)view).setImageResource(R.drawable.ic_baseline_edit_road_24);
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() { ((ImageView)view).setImageResource(R.drawable.ic_baseline_edit_road_24);
                }}, 80);

            ChangeName(track);
        }
    }



}
