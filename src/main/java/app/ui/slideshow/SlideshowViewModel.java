/*
 * Holds one LiveData string for a slideshow screen, set to fixed text when the view model is
 * constructed.
 */
package app.ui.slideshow;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public class SlideshowViewModel extends ViewModel {

    public MutableLiveData<String> text;

    public SlideshowViewModel() {
        text = new MutableLiveData<>();
        text.setValue("This is slideshow fragment");
    }
}
