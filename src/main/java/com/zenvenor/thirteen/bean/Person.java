/*
 * Holds the parsed login or registration reply. ret and msg report the outcome, and data carries
 * two counts plus the account. The account fields and the two counts together match the columns of
 * the stored User field for field, so a login's values can be copied into that table row.
 */
package com.zenvenor.thirteen.bean;

/**
 * The server's answer to a login or registration: the account and its counts.
 */
public class Person {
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
        /**
         * These counts sit beside user and not inside it, while User stores them as its own
         * messages and collected columns, so they are copied from here separately.
         */
        private int messages;
        private int collected;
        private UserBean user;

        public int getMessages() {
            return messages;
        }

        public int getCollected() {
            return collected;
        }

        public UserBean getUser() {
            return user;
        }

        public static class UserBean {
            private String id;
            private String phone;
            private String nikename;
            private String headImg;
            private int account;
            /**
             * Because the field name already starts with is, its getter is isIsMember. User's
             * getter for the same value is getIsMember, so code that copies between them uses each
             * name.
             */
            private boolean isMember;
            private int memberDay;
            private String qqOpenId;
            private String wxOpenId;

            public String getId() {
                return id;
            }

            public String getPhone() {
                return phone;
            }

            public String getNikename() {
                return nikename;
            }

            public String getHeadImg() {
                return headImg;
            }

            public int getAccount() {
                return account;
            }

            public boolean isIsMember() {
                return isMember;
            }

            public int getMemberDay() {
                return memberDay;
            }

            public String getQqOpenId() {
                return qqOpenId;
            }

            public String getWxOpenId() {
                return wxOpenId;
            }
        }
    }
}
