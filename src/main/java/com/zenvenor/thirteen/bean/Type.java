package com.zenvenor.thirteen.bean;

import java.util.List;

/**
 * One collage template: {"pic":[cell, …]}, a cell per photo, each the corners of a polygon as x1, y1, x2, y2, …
 * on a 300 × 300 square.
 */
public class Type {
    /**
     * Even-length arrays of x, y pairs; [0,0,150,0,150,300,0,300] is the left half.
     */
    private List<float[]> pic;

    public List<float[]> getPic() {
        return pic;
    }
}
