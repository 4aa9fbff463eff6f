/*
 * Mirrors the collected-posters answer nested as data, list and image, so a field-name JSON reader
 * can fill it; there are getters only, and an absent data or list stays null.
 */
package com.zenvenor.thirteen.bean;

import java.util.List;

/**
 * A page of collected posters: {"ret":1,"msg":"…","data":{"list":[{"image"}]}}.
 */
public class Collection {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String image;

            public String getImage() {
                return image;
            }
        }
    }
}
