/*
 * Posts a goods-list request through xUtils and keeps the id of the first returned goods entry in
 * a static field, which loadData returns.
 */
package com.zenvenor.thirteen.util;

import android.content.Context;
import android.widget.Toast;

import com.zenvenor.thirteen.bean.GoodsList;
import com.zenvenor.thirteen.http.NetConfig;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 获取商品列表的工具类
 */

public class GetGoodsList {

    /**
     * Shared by every call and written only from onSuccess.
     */
    private static String id;
    private static Context context;
    public static String loadData(String url){
        context = x.app();

        x.http().post(Tool.getParams(url, context, NetConfig.URL_GET_GOODS),new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                Gson gson=new Gson();
                GoodsList godds = gson.fromJson(result, GoodsList.class);
                // Only the first goods entry is read, so the parsed response needs data holding a
                // non-empty goods list.
                id = godds.getData().getGoods().get(0).getId();



            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
        // x.http().post returns before the response arrives. This therefore returns whatever id an
        // earlier onSuccess stored, or null if none has run yet.
        return id;

    }

}
