/*
 * Holds the two fields read from a plain answer, with getters and no setters.
 */
package com.zenvenor.thirteen.bean;

/**
 * The server's plain answer: {"ret":1,"msg":"…"}.
 */
public class BaseServerBean {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
