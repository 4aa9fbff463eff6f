/*
 * Holds the parsed reply to a purchase made with gold. It has only getters, so the fields are set
 * from the JSON reply and not by app code, and callers read both counts from data.
 */
package com.zenvenor.thirteen.bean;

/**
 * The answer to a purchase with gold: {"ret","msg","data":{"amount":gold left,"memberDay":days of membership}}.
 */
public class GoldBuyBean {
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
        private int amount;
        private int memberDay;

        public int getAmount() {
            return amount;
        }

        public int getMemberDay() {
            return memberDay;
        }
    }
}
