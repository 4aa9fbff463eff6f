/*
 * Holds the parsed template that a poster editor lays out: the canvas width and height, the
 * overlay and background picture addresses, and one item per editable spot. Each item's type
 * chooses which of its fields matter. Each item's proints is a single "x,y" string that callers
 * must split on the comma before placing the item within the template's width and height. ret and
 * msg report whether the reply succeeded.
 */
package com.zenvenor.thirteen.bean;

import java.util.List;

/**
 * A poster template to edit: its size, the overlay ("temp") and background pictures, and its items. An item's
 * type is 1 text, 2 picture, 3 QR code, 4 official watermark, 5 video; "proints" is its "x,y" in the template.
 */
public class PosterEditBean {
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
        private int width;
        private int height;
        private String temp;
        private String background;
        private List<ListItemBean> list;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getTemp() {
            return temp;
        }

        public String getBackground() {
            return background;
        }

        public List<ListItemBean> getList() {
            return list;
        }

        public static class ListItemBean {
            private String id;
            private int type;
            /**
             * This is text, not numbers. Split it on ',' to get the two parts, for example
             * "120,45" gives x 120 and y 45. A string without a comma yields one part only.
             */
            private String proints;
            private int width;
            private int height;
            private int font;
            private String align;
            private String vertical;
            private String color;
            private String remark;
            private String alias;
            private String img;
            /**
             * worth is a String here, while PostersByTypeBean and MaterialHttpBean hold worth as
             * an int. Parse it to a number before comparing it with a gold balance.
             */
            private String worth;

            public String getId() {
                return id;
            }

            public int getType() {
                return type;
            }

            public String getProints() {
                return proints;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }

            public int getFont() {
                return font;
            }

            public String getAlign() {
                return align;
            }

            public String getVertical() {
                return vertical;
            }

            public String getColor() {
                return color;
            }

            public String getRemark() {
                return remark;
            }

            public String getAlias() {
                return alias;
            }

            public String getImg() {
                return img;
            }

            public String getWorth() {
                return worth;
            }
        }
    }
}
