package com.xinlan.imageeditlibrary.editimage.model;

/**
 * A sticker of a panel's list.
 */
public class StickerBean {
}
