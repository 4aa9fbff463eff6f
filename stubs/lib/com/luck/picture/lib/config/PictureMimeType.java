// Stand-in for PictureSelector's PictureMimeType (see com.luck.picture.lib.PictureSelector).
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    /** Pictures and videos. */
    public static int ofAll() {
        return 0;
    }
}
