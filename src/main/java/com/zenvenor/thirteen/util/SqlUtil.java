package com.zenvenor.thirteen.util;

import com.zenvenor.thirteen.ThirteenApplication;
import com.zenvenor.thirteen.bean.User;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * The image editor's database (com.xinlan…utils.SqlUtil's), where downloaded materials are kept, and the
 * logged-in user.
 */
public class SqlUtil {
    /**
     * The image editor's DbManager is shared, so rows written here and rows written by the editor
     * land in the same database.
     */
    public static DbManager db = com.xinlan.imageeditlibrary.editimage.utils.SqlUtil.db;

    public static DbManager.DaoConfig dbSql() {
        return com.xinlan.imageeditlibrary.editimage.utils.SqlUtil.dbSql();
    }

    /** The logged-in user's row; null when nobody is logged in. */
    public static Object getUser() {
        try {
            // Reads through the application's DaoConfig, not db above; a DbException gives null,
            // the same as an empty table.
            return x.getDb(((ThirteenApplication) x.app()).getDaoConfig()).findFirst(User.class);
        } catch (DbException e) {
            return null;
        }
    }
}
