package com.zenvenor.thirteen.bean;

import java.io.Serializable;

/**
 * A page of poster templates.
 */
public class PostersByTypeBean {

    public static class DataBean {

        /** One template; screens hand it on to each other as an extra. */
        public static class PostersListBean implements Serializable {
            private String id;

            public String getId() {
                return id;
            }
        }
    }
}
