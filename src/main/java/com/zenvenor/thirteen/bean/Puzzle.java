package com.zenvenor.thirteen.bean;

import java.util.List;

/**
 * The collage templates for one number of photos (an assets file num_<n>_style): {"style":[template, …]}.
 */
public class Puzzle {
    /**
     * For file num_<n>_style, every template holds n cells, one per photo.
     */
    private List<Type> style;

    public List<Type> getStyle() {
        return style;
    }
}
