package com.zenvenor.thirteen.bean;

/**
 * Whether the user has paid for a poster's official watermark to go: {"ret","msg","data":{"payed":…}}.
 */
public class PosterLogoPayBean {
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
         * A real boolean here, not the 0/1 int that payed is in the template list.
         */
        private boolean payed;

        public boolean isPayed() {
            return payed;
        }
    }
}
