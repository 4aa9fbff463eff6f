package com.zenvenor.thirteen.bean;

/**
 * A material of the material center: {id, image, worth (gold, 0 free), payed (1 when the user bought it)}.
 */
public class MaterialHttpBean {
    private String id;
    private String image;
    /**
     * 0 means the material is free.
     */
    private int worth;
    /**
     * An int flag, not a boolean: 1 when bought, so compare it with 1.
     */
    private int payed;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public int getWorth() {
        return worth;
    }

    public int getPayed() {
        return payed;
    }
}
