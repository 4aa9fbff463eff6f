/*
 * Holds the parsed list of poster template categories, each a string id paired with a display
 * name. ret and msg give the reply's outcome. Unlike the template pages, it has no totalPage, so
 * the whole list arrives at once.
 */
package com.zenvenor.thirteen.bean;

import java.util.List;

/**
 * The categories of poster templates: {"ret","msg","data":{"list":[{id,name}]}}.
 */
public class PosterTypeBean {
    private int ret;
    private String msg;
    private DataBean data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<TypeListBean> list;

        public List<TypeListBean> getList() {
            return list;
        }

        public static class TypeListBean {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
