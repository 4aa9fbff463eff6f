package com.zenvenor.thirteen.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of a list: its "totalPage" and its "list" kept as JSON text.
 */
public class DragBaseBean {
    private int totalPage;
    private String list;

    public int getTotalPage() {
        return totalPage;
    }

    public String getList() {
        return list;
    }

    /** The page read from its JSON; null if it is not JSON. */
    public static DragBaseBean PraseJSONObject(String json) {
        try {
            JSONObject object = new JSONObject(json);
            DragBaseBean bean = new DragBaseBean();
            // optInt gives 0 when "totalPage" is missing, so such a page reports no pages.
            bean.totalPage = object.optInt("totalPage");
            // optString gives "" when "list" is missing, so callers get text, never null.
            bean.list = object.optString("list");
            return bean;
        } catch (JSONException e) {
            return null;
        }
    }
}
