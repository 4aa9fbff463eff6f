/*
 * Shared app-wide constants: external-storage directories, dialog result codes, broadcast and
 * preference keys, third-party app ids and the material page size.
 */
package com.zenvenor.thirteen.util;

import android.os.Environment;

public class Constants {

    /**
     * Read once when the class initialises, so every derived path below is fixed for the process.
     * image_cache sits directly under this root, not under base_path like image_path.
     */
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * application路径
     */
    public static final String base_path = SDCARD_PATH + "/thirteen";
    /**
     * 图片路径
     */
    public static final String image_path = base_path + "/picture";
    /**
     * image_cache
     */
    public static final String image_cache = SDCARD_PATH + "/myimage";
    /**
     * 取消
     */
    public static final int CANCEL = 1002;
    /**
     * 确定
     */
    public static final int SURE = 1001;
    /**
     * 炫豆改变
     */
    public static final String ACCOUNT_CHANGE = "accountChange";
    /**
     * 炫豆支付
     */
    public static final String BUY_HUIYAN = "201";
    /**
     * qq_app_id
     */
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /**
     * 微信
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String SHARED_PREFERENCE_NAME = "hpthirty_preference";
    //每页加载的素材数量
    public static final int MATERIAL_PAGE_SIZE = 15;


    public static final String INTENT_RECEIVER="receiverString";

}
