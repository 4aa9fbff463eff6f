/*
 * Splits the payment SDK's result string into its named fields and keeps only resultStatus and
 * result; memo and any other field are dropped.
 */
package com.zenvenor.thirteen.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝的支付结果: the SDK answers "resultStatus={…};memo={…};result={…}"; resultStatus 9000 is paid, 8000 is
 * still being confirmed.
 */
public class PayResult {
    /**
     * Captures the name, then the text inside the braces. The lazy value ends only at a brace
     * followed by ";name={" or the end of the text, so braces inside a value survive. For example,
     * "resultStatus={9000};memo={};result={a={b}}" yields 9000 and a={b}.
     */
    private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)");
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        // A null answer is read as empty text, so both fields stay null.
        Matcher m = FIELD.matcher(rawResult == null ? "" : rawResult);
        while (m.find()) {
            // A field that appears twice keeps its last value.
            if (m.group(1).equals("resultStatus")) {
                resultStatus = m.group(2);
            } else if (m.group(1).equals("result")) {
                result = m.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
