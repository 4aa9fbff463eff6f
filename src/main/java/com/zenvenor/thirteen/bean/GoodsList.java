package com.zenvenor.thirteen.bean;

import java.util.List;

/**
 * The packages on sale: gold (type 1) or membership (type 2). {"data":{"goods":[{id,name,num,amount,worth}]}}:
 * num is the gold or the days a package gives, amount its price in yuan, worth its price in gold.
 */
public class GoodsList {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<GoodsBean> goods;

        public List<GoodsBean> getGoods() {
            return goods;
        }

        public static class GoodsBean {
            /**
             * Kept as a string, as the server sends it.
             */
            private String id;
            private String name;
            /**
             * Gold for a gold package (type 1), days for a membership package (type 2); the type
             * is not in the entry itself.
             */
            private int num;
            /**
             * A string in yuan, unlike worth, which is a whole number of gold.
             */
            private String amount;
            private int worth;
            /** ticked in the list; not sent by the server */
            private boolean check;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public int getNum() {
                return num;
            }

            public String getAmount() {
                return amount;
            }

            public int getWorth() {
                return worth;
            }

            public boolean isCheck() {
                return check;
            }

            /**
             * Only the app sets this; a parsed package always starts with it false.
             */
            public void setCheck(boolean check) {
                this.check = check;
            }
        }
    }
}
