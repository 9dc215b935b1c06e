package com.rallenex.loveeverydaylite.entity;

import android.graphics.drawable.Drawable;

/**
 * One row of the rewards screen: its text and its picture.
 */
public class Achievement {

    private String description;
    private Drawable image;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }
}
