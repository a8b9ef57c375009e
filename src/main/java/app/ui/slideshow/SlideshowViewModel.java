package app.ui.slideshow;

import c.r.e0;
import c.r.u;

public class SlideshowViewModel extends e0 {

    public u<String> text;

    /**
     * text starts with a fixed string that is set once in the constructor.
     */
    public SlideshowViewModel() {
        text = new u<>();
        text.i("This is slideshow fragment");
    }
}
