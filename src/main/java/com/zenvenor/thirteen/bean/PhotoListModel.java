/*
 * Describes a row of the PhotoList table through xUtils annotations. It only has setters, so code
 * fills a row here and hands it to the database. type and isLocation tell the editor's panels
 * where the picture belongs.
 */
package com.zenvenor.thirteen.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A picture that the image editor's panels offer: a downloaded material (type 1 watermark, 3 label, 4 frame) or
 * the user's own ("isLocation").
 */
@Table(name = "PhotoList")
public class PhotoListModel {
    /**
     * This is the primary key, and autoGen keeps its default here, unlike User's id. The database
     * therefore assigns rowId, and the material id below need not be unique, so the same material
     * can appear in several rows.
     */
    @Column(name = "rowId", isId = true)
    private int rowId;
    @Column(name = "id")
    private String id;
    @Column(name = "path")
    private String path;
    @Column(name = "type")
    private int type;
    @Column(name = "isLocation")
    private boolean isLocation;
    @Column(name = "userId")
    private String userId;
    @Column(name = "vipDownload")
    private boolean vipDownload;

    public void setId(String id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLocation(boolean location) {
        isLocation = location;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVipDownload(boolean vipDownload) {
        this.vipDownload = vipDownload;
    }
}
