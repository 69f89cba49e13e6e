package com.taldetra.usefuldiywinecrates.activity;

/**
 * One image of an assets folder, by its file name.
 */
public class ItemModel {
    /**
     * Null until setImage is called.
     */
    private String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
