/*
 * Fragment that inflates the gallery layout and keeps one text view in step with the string
 * LiveData mText of a GalleryViewModel.
 */
package com.garranix.ripple.ui.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.garranix.ripple.R;

import app.ui.gallery.GalleryViewModel;

public class GalleryFragment extends Fragment {

    public GalleryViewModel galleryViewModel;

    public View onCreateView(@NonNull LayoutInflater inflater,
                ViewGroup container, Bundle savedInstanceState) {
        // Scoped to this fragment, so the same model instance comes back after a configuration
        // change.
        galleryViewModel = new ViewModelProvider(this).get(GalleryViewModel.class);
        View root = inflater.inflate(R.layout.fragment_gallery, container, false);
        final TextView textView = (TextView) root.findViewById(R.id.text_gallery);
        // Observing with the view lifecycle owner rather than the fragment detaches the observer
        // when the view is destroyed, so textView is never written after its view is gone.
        galleryViewModel.mText.observe(getViewLifecycleOwner(), new Observer<String>() {
            public void onChanged(@Nullable String s) {
                textView.setText(s);
            }
        });
        return root;
    }
}
