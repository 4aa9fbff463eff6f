/*
 * Sets up the libraries once per process when the application starts: xUtils, the image loader
 * with its default configuration, and push. It builds the shared database configuration and keeps
 * a static instance so that getRegistrationID can reach the push service without a Context.
 */
package com.zenvenor.thirteen;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.zenvenor.thirteen.bean.User;

import org.xutils.DbManager;
import org.xutils.db.sqlite.SqlInfoBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

import cn.jpush.android.api.JPushInterface;

public class ThirteenApplication extends Application {
    /**
     * Null until onCreate runs, so getRegistrationID is only usable after that.
     */
    private static ThirteenApplication instance;
    private DbManager.DaoConfig daoConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        JPushInterface.init(this);
        // Only the configuration is built here; the database is opened, and the listener called,
        // by whoever first uses this config.
        daoConfig = new DbManager.DaoConfig()
                .setDbName("thirteen.db")
                .setDbVersion(1)
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        // Logins clear the User table with plain SQL before saving, so it exists from the start.
                        try {
                            db.execNonQuery(SqlInfoBuilder.buildCreateTableSqlInfo(db.getTable(User.class)));
                        } catch (DbException e) {
                            // A failure stops the app instead of letting it run without the User
                            // table.
                            throw new IllegalStateException(e);
                        }
                    }
                });
    }

    public DbManager.DaoConfig getDaoConfig() {
        return daoConfig;
    }

    public static String getRegistrationID() {
        return JPushInterface.getRegistrationID(instance);
    }
}
