// Stand-in for ffmpegstudy's VideoBean (see FfmpegUtils): one layer of a composed video, a video or the poster
// picture, with its place and size.
package com.ihubin.ffmpegstudy;

/**
 * Holds one layer's path, position and size; equals compares only path, x, y, width and height,
 * and treats a null path as the text "null".
 */
public class VideoBean {
    private String path;
    private int x;
    private int y;
    private int width;
    private int height;
    private int videoWidth;
    private int videoHight;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setVideoHight(int videoHight) {
        this.videoHight = videoHight;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VideoBean)) {
            return false;
        }
        VideoBean b = (VideoBean) o;
        return String.valueOf(path).equals(String.valueOf(b.path)) && x == b.x && y == b.y && width == b.width
                && height == b.height;
    }

    @Override
    public int hashCode() {
        return String.valueOf(path).hashCode() * 31 + x * 7 + y;
    }
}
