/*
 * Holds one parsed page of poster templates. Only the inner template type is Serializable, so a
 * single template can travel between screens as an Intent extra while the page wrapper cannot. Its
 * setters let the app change payed and collected locally after a purchase or a collect. They also
 * let it attach typeId and posterTag, which are not among the reply's listed keys.
 */
package com.zenvenor.thirteen.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of poster templates: {"ret","msg","data":{"totalPage","list":[{id,image,width,height,worth,payed,
 * collected}]}}; payed and collected are 1 when the user has bought or collected the template.
 */
public class PostersByTypeBean {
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
        private int totalPage;
        private List<PostersListBean> list;

        public int getTotalPage() {
            return totalPage;
        }

        public List<PostersListBean> getList() {
            return list;
        }

        /** One template; screens hand it on to each other as an extra. */
        public static class PostersListBean implements Serializable {
            private String id;
            private String image;
            /**
             * The ratio of width to height gives the template's shape. For example, a 600 × 900
             * template shown 200 wide is 200 × 900 / 600 = 300 tall.
             */
            private int width;
            private int height;
            private int worth;
            private int payed;
            private int collected;
            private String typeId;
            private String posterTag;

            public String getId() {
                return id;
            }

            public String getImage() {
                return image;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }

            public int getWorth() {
                return worth;
            }

            public int getPayed() {
                return payed;
            }

            /**
             * Lets a screen mark the template as bought (1) so the list shows it without fetching
             * again. The change lives only in this object until the page is reloaded.
             */
            public void setPayed(int payed) {
                this.payed = payed;
            }

            public int getCollected() {
                return collected;
            }

            /**
             * Works the same way for collecting, with 1 for collected and 0 for not. The flag is
             * local until the next load of the page.
             */
            public void setCollected(int collected) {
                this.collected = collected;
            }

            public void setTypeId(String typeId) {
                this.typeId = typeId;
            }

            public void setPosterTag(String posterTag) {
                this.posterTag = posterTag;
            }
        }
    }
}
