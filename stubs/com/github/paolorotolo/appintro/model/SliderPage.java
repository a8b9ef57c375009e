// Stand-in for AppIntro (com.github.paolorotolo.appintro.model.SliderPage), written from the project's callers.
package com.github.paolorotolo.appintro.model;

/** What one intro slide shows: title, description, image and background colour. */
public class SliderPage {

    private CharSequence title;
    private CharSequence description;
    private int imageDrawable;
    private int bgColor;

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getDescription() {
        return description;
    }

    public void setDescription(CharSequence description) {
        this.description = description;
    }

    public int getImageDrawable() {
        return imageDrawable;
    }

    public void setImageDrawable(int imageDrawable) {
        this.imageDrawable = imageDrawable;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }
}
