/*
 * Fragment that inflates the home layout and mirrors the mText LiveData of a HomeViewModel, held
 * in scoreViewModel, into a single text view.
 */
package com.garranix.ripple.ui.home;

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

import app.ui.home.HomeViewModel;

public class HomeFragment extends Fragment {

    public HomeViewModel scoreViewModel;

    public View onCreateView(@NonNull LayoutInflater inflater,
           ViewGroup container,
        Bundle savedInstanceState) {
        // Scoped to this fragment, so a configuration change returns the same model.
        scoreViewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        final TextView textView = (TextView) root.findViewById(R.id.text_home);
        // Bound to the view lifecycle, so the observer goes away with the view and a re-created
        // view gets a fresh observer and text view.
        scoreViewModel.mText.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                textView.setText(s);
            }
        });
        return root;
    }
}
