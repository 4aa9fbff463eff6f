/*
 * Holds one parsed page of list entries, used for messages and for how-to-use entries because both
 * share the same id, title and date shape. Unlike the paged beans, it has no totalPage.
 */
package com.zenvenor.thirteen.bean;

import java.util.List;

/**
 * A page of messages (or of how-to-use entries): {"ret":1,"msg":"…","data":{"list":[{"id","title","create_date"}]}}.
 */
public class MessageBean {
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
            private String id;
            private String title;
            private String create_date;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getCreate_date() {
                return create_date;
            }
        }
    }
}
