/*
 * Serves a one-row audio cursor to media store queries under Robolectric, and tells Robolectric's
 * media player how long that song's path plays. add must run before any query. It builds the
 * cursor, registers this provider under the media store authority and registers the path's media
 * info. query hands back the same static cursor each time, so a later add replaces the song for
 * every caller.
 */
package com.valnora.bestpianokeyboard;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The device's media store, holding one song that plays for its duration. */
public class Songs extends ContentProvider {
    /**
     * Null until add runs, so a query made before any add gets null.
     */
    static MatrixCursor songs;

    static void add(Context context, String title, String path, int durationMs) {
        songs = new MatrixCursor(new String[]{MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA});
        // Duration is stored as a string of milliseconds, and the artist column is always the same
        // fixed text.
        songs.addRow(new Object[]{title, "Artist", String.valueOf(durationMs), path});
        Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
        // The second MediaInfo argument is the preparation delay, here zero.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Projection, selection and sort order are ignored; any URI other than external audio gets
        // null.
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri) ? songs : null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
