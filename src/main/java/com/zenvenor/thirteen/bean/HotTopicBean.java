/*
 * Holds one parsed page of hot-topic posts. totalPage bounds the paging, and each entry carries
 * the author's name and avatar, the text and its photos. A caller that splits url on ';' must
 * treat an empty url as having no photos, because splitting an empty string in Java yields one
 * empty element and not an empty array.
 */
package com.zenvenor.thirteen.bean;

import java.util.List;

/**
 * A page of hot-topic posts: {"data":{"totalPage","list":[{id,userId,nikename,head_img,content,url,create_date}]}};
 * url holds the post's photos joined by ';' (empty without photos), create_date is in milliseconds.
 */
public class HotTopicBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int totalPage;
        private List<ListBean> list;

        public int getTotalPage() {
            return totalPage;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String id;
            private String userId;
            private String nikename;
            private String head_img;
            private String content;
            private String url;
            /**
             * This is a long because millisecond times outgrow int: an int tops out at 2147483647,
             * which is only about 24.8 days of milliseconds.
             */
            private long create_date;

            public String getId() {
                return id;
            }

            public String getUserId() {
                return userId;
            }

            public String getNikename() {
                return nikename;
            }

            public String getHead_img() {
                return head_img;
            }

            public String getContent() {
                return content;
            }

            public String getUrl() {
                return url;
            }

            public long getCreate_date() {
                return create_date;
            }
        }
    }
}
