/*
 * Holds one parsed page of the gold bill. totalPage tells a pager how many pages it can ask for,
 * and each entry's signed num is the change in gold for that record.
 */
package com.zenvenor.thirteen.bean;

import java.util.List;

/**
 * A page of the gold bill: {"data":{"totalPage":n,"list":[{name,num,create_date}]}}, num being the gold added
 * (or taken, when negative).
 */
public class GoldHistory {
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
            private String name;
            private int num;
            /**
             * Kept as the server's text and not parsed into a date here, unlike HotTopicBean,
             * whose create_date is a long.
             */
            private String create_date;

            public String getName() {
                return name;
            }

            public int getNum() {
                return num;
            }

            public String getCreate_date() {
                return create_date;
            }
        }
    }
}
