/*
 * Holds the balance answer nested under data, in a form a field-name JSON reader can fill; a
 * missing data leaves getData null.
 */
package com.zenvenor.thirteen.bean;

/**
 * The account's balance: {"data":{"account":gold,"isMember":…,"memberDay":days left}}.
 */
public class GoldBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int account;
        /**
         * The field keeps the JSON name isMember, while its getter is isMember().
         */
        private boolean isMember;
        private int memberDay;

        public int getAccount() {
            return account;
        }

        public boolean isMember() {
            return isMember;
        }

        public int getMemberDay() {
            return memberDay;
        }
    }
}
