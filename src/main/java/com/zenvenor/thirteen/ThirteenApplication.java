package com.zenvenor.thirteen;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.DbManager;
import org.xutils.x;

import cn.jpush.android.api.JPushInterface;

public class ThirteenApplication extends Application {
    private static ThirteenApplication instance;
    private DbManager.DaoConfig daoConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        JPushInterface.init(this);
        daoConfig = new DbManager.DaoConfig()
                .setDbName("thirteen.db")
                .setDbVersion(1);
    }

    public DbManager.DaoConfig getDaoConfig() {
        return daoConfig;
    }

    public static String getRegistrationID() {
        return JPushInterface.getRegistrationID(instance);
    }
}
