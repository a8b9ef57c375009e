/*
 * Sets up the tags screen: forces light mode, inflates the layout with its toolbar, and places a
 * new LabelsFragment in the container with this activity as its callback. Both system back and the
 * toolbar up arrow leave through onBackPressed, which plays a slide transition.
 */
package com.garranix.ripple.ui.managelabels.labels;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garranix.ripple.R;

import app.ui.labels.LabelsFragment;
import app.ui.labels.LabelsListCallback;

/**
 * "Manage your tags" screen: hosts LabelsFragment, whose rows open LabelMembersListActivity
 * through LabelClickListener.
 */
public class LabelsListActivity extends AppCompatActivity implements LabelsListCallback {
    public LabelsFragment labelsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setDefaultNightMode is app wide, so this also fixes light mode for screens opened after
        // this one.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_manage_labels_list);
        setTitle(R.string.manage_your_tags);
        labelsFragment = new LabelsFragment();
        // Set before the fragment builds its adapter, which takes the callback from here.
        labelsFragment.callback = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace, not add, removes any fragment already in the container, such as one restored
        // after recreation; the fragment is added with no tag.
        fragmentTransaction.replace(R.id.container, labelsFragment, null);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide takes the place of the default exit animation of the
        // finishing activity.
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it gets the same slide as system
        // back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return(true);
        }
        return(super.onOptionsItemSelected(item));
    }
}
