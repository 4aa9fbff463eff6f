package com.zenvenor.thirteen.bean;

import java.io.Serializable;

/**
 * A picture on the device: its file and the date it was taken.
 */
public class ImageBean implements Serializable {
    /**
     * Serializable, so a list of these can travel in a Bundle, as "imageBeans" does in
     * FreePuzzleFragment.
     */
    public String path;
    private long photoDate;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPhotoDate(long photoDate) {
        this.photoDate = photoDate;
    }
}
