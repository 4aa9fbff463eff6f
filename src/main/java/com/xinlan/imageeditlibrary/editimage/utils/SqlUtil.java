/*
 * Creates one shared xUtils database handle when the class first loads, using the config built by
 * dbSql.
 */
package com.xinlan.imageeditlibrary.editimage.utils;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.x;

public class SqlUtil {
    private static DbManager.DaoConfig config;

    /**
     * A static initializer, so dbSql runs before any caller can reach db.
     */
    public static DbManager db = x.getDb(dbSql());

    public static DbManager.DaoConfig dbSql(){
        config = new DbManager.DaoConfig();
        config.setDbDir(new File("UserInfo"));
        config.setDbName("userinfo");
        return config;
    }
}
