/*
 * Central table of server endpoint strings for the app's HTTP calls. Each field is an interface
 * constant, so it is implicitly public, static and final, and callers read it directly. Nearly
 * every entry appends a path under /rest, /admin or /pay to BASE_URL, so changing BASE_URL moves
 * them all together. The entries ending in "?id=" expect the caller to append an id value. Several
 * names resolve to the same path and stay interchangeable only while their strings match.
 */
package com.zenvenor.thirteen.http;

/**
 * Holds constants only and declares no methods. Each value is a compile-time constant that Java
 * inlines into callers, so changing one means recompiling those callers.
 */
public interface NetConfig {
    /**
     * Every BASE_URL-derived endpoint starts with this root. It has no trailing slash, so each
     * appended path begins with one.
     */
    String BASE_URL = "http://app.example:8080/13";

    //海报相关
    String POSTER_MINE_COLLECT_URL = BASE_URL+"/rest/poster/listMyCollection.shtml";
    /**
     * POSTER_MINE_COLLECT_URL resolves to the same path as URL_COLLECTION further down.
     */
    String POSTER_MINE_BUY_URL = BASE_URL+"/rest/poster/listMyPayed.shtml";
    String POSTER_COLLECTION_URL = BASE_URL+"/rest/poster/collect.shtml";
    /**
     * Same path as URL_COLLECTON_CANCLE below.
     */
    String POSTER_COLLECTION_NO_URL = BASE_URL+"/rest/poster/unfavorite.shtml";
    String POSTER_BUY_URL = BASE_URL+"/rest/appuser/buy.shtml";
    /**
     * Same path as URL_SURPLUS_GOLD below.
     */
    String POSTER_GET_BALANCE_URL = BASE_URL+"/rest/appuser/getAccount.shtml";
    String POSTER_LOGO_IS_PAYED_URL = BASE_URL + "/rest/poster/checkBuyer.shtml";

    String GET_MATERIAL_URL = BASE_URL+"/rest/material/findMaterial.shtml";
    String DOWNLOAD = BASE_URL+"/rest/material/download.shtml";
    String DOWNLOAD_MAIN_PAGE_IMAGE=BASE_URL+"/rest/appuser/getBackground.shtml";
    String FIND_POSTER_ALL_TPYES=BASE_URL+"/rest/poster/findType.shtml";
    String FIND_POSTERS_BY_TPYE=BASE_URL+"/rest/poster/findByType.shtml";
    String FIND_POSTER_BY_ID=BASE_URL+"/rest/poster/download.shtml";
    /**
     * This is a full literal rather than BASE_URL plus a path, so changing BASE_URL leaves it
     * unchanged. URL_FORGET_PWD below carries the same path under BASE_URL. URL_CE is built the
     * same literal way.
     */
    String URL = "http://192.168.50.183:8080/13/rest/appuser/forgetPWD.shtml";
    /**
     * 版本更新
     */
    String URL_VERSION = BASE_URL+"/rest/appuser/getVersion.shtml";
    /**
     * 登录账号
     */
    String URL_CE = "http://192.168.50.183:8080/13/rest/appuser/login2.shtml";
    /**
     * 手机登录
     */
    String URL_LOGIN_PHONE = BASE_URL+"/rest/appuser/login2.shtml";
    /**
     * 获取验证码
     */
    String URL_GET_YZM = BASE_URL+"/rest/appuser/getCode.shtml";
    /**
     * 手机注册
     */
    String URL_REGISTE_PHONE = BASE_URL+"/rest/appuser/registe.shtml";
    /**
     * 验证验证码
     */
    String URL_CHECK_YZM = BASE_URL+"/rest/appuser/checkCode.shtml";
    /**
     * 三方登录
     */
    String URL_THREE_LOGIN = BASE_URL+"/rest/appuser/registeBythred.shtml";
    /**
     * 绑定账号
     */
    String URL_BOUND_PHONE = BASE_URL+"/rest/appuser/resetPhone.shtml";
    /**
     * 忘记密码
     */
    String URL_FORGET_PWD = BASE_URL+"/rest/appuser/forgetPWD.shtml";
    /**
     * 修改密码
     */
    String URL_UPDATA_PWD = BASE_URL+"/rest/appuser/resetPWD.shtml";
    /**
     * 更新手机号
     */
    String URL_UPDATA_PHONE_NUM = BASE_URL+"/rest/appuser/resetPhone.shtml";
    /**
     * 更新用户名
     */
    String URL_UPDATA_USER_NAME = BASE_URL+"/rest/appuser/edit.shtml";
    /**
     * 查看未读消息
     */
    String URL_GET_MESSAGE = BASE_URL+"/rest/appuser/findMessages.shtml";
    /**
     * 查看消息详情
     */
    String URL_GET_MESSAGE_DETAIL = BASE_URL+"/admin/getMessage.shtml?id=";
    /**
     * 意见反馈
     */
    String URL_FEED_BACK = BASE_URL+"/rest/appuser/feedback.shtml";
    /**
     * 查看炫字使用说明
     */
    String URL_USE_LIST = BASE_URL+"/rest/appuser/listInstruction.shtml";
    /**
     * 查看每条使用说明的详情
     */
    String URL_USE = BASE_URL+"/admin/getInstruction.shtml?id=";
    /**
     * 图片上传
     */
    String URL_UPLOAD_PICTURE =BASE_URL+"/admin/addImage.shtml";
    /**
     * 发布
     */
    String URL_UPLOAD_HOT = BASE_URL+"/rest/microblog/publish.shtml";
    /**
     * 热门列表
     */
    String URL_GET_HOTLIST = BASE_URL+"/rest/microblog/findList.shtml";
    /**
     * 分享热门
     */
    String URL_SHARE_HOT = BASE_URL+"/admin/getShareBlog.shtml?id=";
    /**
     * 退出登录
     */
    String URL_UNLOGIN = BASE_URL+"/rest/appuser/exit.shtml";
    /**
     * 炫豆支付
     */
    String URL_ONLINE = BASE_URL+"/pay/prePay.shtml";
    /**
     * 购买炫豆
     */
    String URL_BUY_GOLD = BASE_URL+"/rest/appuser/buy.shtml";
    /**
     * 购买原创
     */
    String URL_BUY_BY_GOLD = BASE_URL+"/rest/appuser/buy.shtml";
    /**
     * 查看炫豆历史记录
     */
    String URL_GOLD_HISTORY = BASE_URL+"/rest/appuser/findMyBill.shtml";
    /**
     * 查看炫豆余额
     */
    String URL_SURPLUS_GOLD = BASE_URL+"/rest/appuser/getAccount.shtml";
    /**
     * 炫豆列表
     */
    String URL_GET_PRODUCT_LIST = BASE_URL+"/rest/appuser/findRechargeList.shtml";
    /**
     * 收藏列表
     */
    String URL_COLLECTION = BASE_URL+"/rest/poster/listMyCollection.shtml";
    /**
     * 取消收藏
     */
    String URL_COLLECTON_CANCLE = BASE_URL+"/rest/poster/unfavorite.shtml";

    /**
     * Shares /rest/appuser/buy.shtml with POSTER_BUY_URL, URL_BUY_GOLD and URL_BUY_BY_GOLD.
     * Likewise, URL_GET_GOODS below equals URL_GET_PRODUCT_LIST.
     */
    String GOLD_BUY = BASE_URL+"/rest/appuser/buy.shtml";


    /*充值的商品列表*/
    String URL_GET_GOODS=BASE_URL+"/rest/appuser/findRechargeList.shtml";
}
