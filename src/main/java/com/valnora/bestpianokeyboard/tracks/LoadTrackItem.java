/*
 * Plain holder for one saved track's display name, file path and optional duration text.
 */
package com.valnora.bestpianokeyboard.tracks;

public class LoadTrackItem {
    public String name;
    public String path;
    public String duration;

    public LoadTrackItem()
    {

    }

    public LoadTrackItem(String name, String path, String duration)
    {
        this.name = name;
        this.path = path;
        this.duration = duration;
    }
}
