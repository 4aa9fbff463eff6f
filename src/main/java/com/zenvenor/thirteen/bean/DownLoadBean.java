/*
 * Maps one downloaded material to the xUtils table Material, keyed by rowId.
 */
package com.zenvenor.thirteen.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.List;

/**
 * A downloaded material, kept for the image editor: its picture ("temp") and, for a frame, its pieces.
 */
@Table(name = "Material")
public class DownLoadBean {
    /**
     * The numeric key xUtils uses for the row; the string id below is a separate plain column.
     */
    @Column(name = "rowId", isId = true)
    private int rowId;
    @Column(name = "id")
    private String id;
    @Column(name = "temp")
    private String temp;
    @Column(name = "type")
    private int type;
    @Column(name = "userId")
    private String userId;
    private List<DownLoadBeanItem> list;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTemp() {
        return temp;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<DownLoadBeanItem> getList() {
        return list;
    }
}
