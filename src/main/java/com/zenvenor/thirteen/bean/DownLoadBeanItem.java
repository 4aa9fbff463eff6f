/*
 * Maps a frame's eight piece paths to the xUtils table MaterialItem, with each row holding all
 * eight and material_id naming the material they belong to.
 */
package com.zenvenor.thirteen.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The eight pieces of a downloaded frame (the server's paths of their pictures), kept for the image editor.
 */
@Table(name = "MaterialItem")
public class DownLoadBeanItem {
    /**
     * The numeric key xUtils uses for the row; material_id is a separate plain column.
     */
    @Column(name = "rowId", isId = true)
    private int rowId;
    /**
     * The only field with a setter; the eight piece paths have getters only.
     */
    @Column(name = "material_id")
    private String material_id;
    /**
     * The pieces run around the frame: the corners top_left, bottom_left, bottom_right and
     * top_right, and the sides lefts, bottoms, rights and tops.
     */
    @Column(name = "top_left")
    private String top_left;
    @Column(name = "lefts")
    private String lefts;
    @Column(name = "bottom_left")
    private String bottom_left;
    @Column(name = "bottoms")
    private String bottoms;
    @Column(name = "bottom_right")
    private String bottom_right;
    @Column(name = "rights")
    private String rights;
    @Column(name = "top_right")
    private String top_right;
    @Column(name = "tops")
    private String tops;

    public void setMaterial_id(String material_id) {
        this.material_id = material_id;
    }

    public String getTop_left() {
        return top_left;
    }

    public String getLefts() {
        return lefts;
    }

    public String getBottom_left() {
        return bottom_left;
    }

    public String getBottoms() {
        return bottoms;
    }

    public String getBottom_right() {
        return bottom_right;
    }

    public String getRights() {
        return rights;
    }

    public String getTop_right() {
        return top_right;
    }

    public String getTops() {
        return tops;
    }
}
