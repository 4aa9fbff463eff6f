package com.zenvenor.thirteen.bean;

/**
 * An Alipay order made by the server: "data" is the order string handed to the Alipay SDK.
 */
public class PayInfo {
    /**
     * Handed unchanged to the Alipay SDK as its order string.
     */
    private String data;

    public String getData() {
        return data;
    }
}
