/*
 * Holds the parsed reply that carries the user's gold balance. It is read before a purchase so the
 * balance can be set against the price.
 */
package com.zenvenor.thirteen.bean;

/**
 * The user's gold before a purchase: {"ret","msg","data":{"account":gold}}.
 */
public class PosterPayBean {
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
        private int account;

        public int getAccount() {
            return account;
        }
    }
}
