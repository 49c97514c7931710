package com.torvidex.bean;

/**
 * One cell of the home and mine grids: its label, its icon (a drawable resource id) and, on the
 * home grid, a line describing it.
 */
public class MineBean {
    private String text;
    /**
     * Stays 0, which is no valid resource id, until setImage is called.
     */
    private int image;
    /**
     * Filled for home grid cells; mine grid cells may leave it null.
     */
    private String description;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
