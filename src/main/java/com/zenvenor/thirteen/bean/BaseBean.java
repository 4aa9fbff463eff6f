package com.zenvenor.thirteen.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer with its "data" kept as JSON text, for the caller to read as it needs.
 */
public class BaseBean {
    private int ret;
    private String msg;
    private String data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    /** The answer read from its JSON; null if it is not JSON. */
    public static BaseBean praseJSONObject(String json) {
        try {
            JSONObject object = new JSONObject(json);
            BaseBean bean = new BaseBean();
            // optInt gives 0 when "ret" is missing or not a number, so such an answer never reads
            // as 1.
            bean.ret = object.optInt("ret");
            bean.msg = object.optString("msg");
            // optString gives "" when "data" is missing. An object value comes back as its JSON
            // text.
            bean.data = object.optString("data");
            return bean;
        } catch (JSONException e) {
            return null;
        }
    }
}
