// Stand-in for PictureSelector's LocalMedia (see com.luck.picture.lib.PictureSelector): a picked file.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
