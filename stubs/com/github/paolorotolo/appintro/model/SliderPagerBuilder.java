// Stand-in for AppIntro (com.github.paolorotolo.appintro.model.SliderPagerBuilder), written from the project's callers.
package com.github.paolorotolo.appintro.model;

/** Builds a SliderPage. */
public class SliderPagerBuilder {

    private CharSequence title;
    private CharSequence description;
    private int imageDrawable;
    private int bgColor;

    public SliderPagerBuilder title(CharSequence title) {
        this.title = title;
        return this;
    }

    public SliderPagerBuilder description(CharSequence description) {
        this.description = description;
        return this;
    }

    public SliderPagerBuilder imageDrawable(int imageDrawable) {
        this.imageDrawable = imageDrawable;
        return this;
    }

    public SliderPagerBuilder bgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public SliderPage build() {
        SliderPage page = new SliderPage();
        page.setTitle(title);
        page.setDescription(description);
        page.setImageDrawable(imageDrawable);
        page.setBgColor(bgColor);
        return page;
    }
}
