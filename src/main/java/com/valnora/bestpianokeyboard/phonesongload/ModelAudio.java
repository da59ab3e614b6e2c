/*
 * Plain holder for one audio item's title, artist, URI and duration, all filled through setters;
 * only the title and URI have getters, and the duration is kept as a string rather than a number.
 */
package com.valnora.bestpianokeyboard.phonesongload;

import android.net.Uri;

/**
 * One song of the device's audio, as read from the media store.
 */
public class ModelAudio {
    private String audioTitle;
    private String audioArtist;
    private Uri audioUri;
    private String audioDuration;

    public String getaudioTitle() {
        return audioTitle;
    }

    public void setaudioTitle(String audioTitle) {
        this.audioTitle = audioTitle;
    }

    public void setaudioArtist(String audioArtist) {
        this.audioArtist = audioArtist;
    }

    public Uri getaudioUri() {
        return audioUri;
    }

    public void setaudioUri(Uri audioUri) {
        this.audioUri = audioUri;
    }

    public void setaudioDuration(String audioDuration) {
        this.audioDuration = audioDuration;
    }
}
