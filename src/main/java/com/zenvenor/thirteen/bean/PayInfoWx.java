/*
 * Holds the WeChat pay order that the server builds and signs. A caller copies its seven strings
 * one for one into the SDK's payment request. They are sent as received, because sign was computed
 * by the server over the other values.
 */
package com.zenvenor.thirteen.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A WeChat pay order made by the server: the fields of the WeChat SDK's PayReq.
 */
public class PayInfoWx {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String appid;
        private String partnerid;
        private String prepayid;
        /**
         * The JSON key is package, which is a Java keyword, so Gson maps it onto packageX through
         * this annotation. Changing the annotation's value breaks that mapping.
         */
        @SerializedName("package")
        private String packageX;
        private String noncestr;
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
