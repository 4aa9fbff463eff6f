package com.zenvenor.thirteen.bean;

/**
 * The server's plain answer: {"ret":1,"msg":"…"}; an upload's answer also gives the file's path in "data".
 */
public class UpLoadPic {
    private int ret;
    private String msg;
    /**
     * Null in a plain answer; only an upload fills it with the file's path.
     */
    private String data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
