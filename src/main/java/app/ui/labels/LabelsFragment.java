/*
 * Lists the labels the user holds in role 1. refreshLabels fetches a label blob, syncs it into
 * PostStore, keeps each role-1 group id that appears in the blob, and then shows either the list
 * or an empty-state layout. The adapter is created on the first refresh and reused afterwards.
 * Each of the two buttons shows a toast and opens a web page whose URL comes from string
 * resources. The refresh runs when the view is created and again on every resume.
 */
package app.ui.labels;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.garranix.ripple.R;

import app.data.store.PostStore;
import app.label.LabelHelper;

import java.util.ArrayList;
import java.util.Map;

public class LabelsFragment extends Fragment {

    public RecyclerView labelsList;
    public LinearLayoutManager layoutManager;
    public LabelsListCallback callback;
    public RelativeLayout emptyView;
    public MaterialButton customTagButton;
    public MaterialButton customTagExplainedButton;
    public LabelsAdapter adapter = null;

    public void refreshLabels() {
        ArrayList<String> labels = new ArrayList<>();
        // requireContext throws IllegalStateException if the fragment is not attached.
        Context context = requireContext();
        String blob = LabelHelper.getOwnerAdminLabels(context);
        // A null or empty blob skips the sync, leaving the list empty so the empty-state layout is
        // shown.
        if (blob != null && !blob.isEmpty()) {
            LabelHelper.syncLabels(context, blob, 1);
            for (Map.Entry<Integer, String> entry :
                    PostStore.getGroupIdsByRole(context, 1).entrySet()) {
                Integer org_id = entry.getKey();
                String id = entry.getValue();
                // This is a substring test on the blob, so an id also counts when it appears
                // inside a longer value in the blob.
                if (blob.contains(id)) {
                    labels.add(id);
                }
            }
        }
        // The listener is copied to the adapter only when the adapter is created, so a callback
        // assigned afterwards does not reach it.
        if (adapter == null) {
            adapter = new LabelsAdapter(getActivity(), labels);
            if (callback != null) {
                adapter.listener = callback;
            }
            labelsList.setAdapter(adapter);
        } else {
            // setLabels sorts the new list before notifyDataSetChanged redraws every row.
            adapter.setLabels(labels);
            adapter.notifyDataSetChanged();
        }
        if (adapter.getItemCount() > 0) {
            labelsList.setVisibility(RecyclerView.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            labelsList.setVisibility(RecyclerView.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_labels_list, container, false);
        labelsList = view.findViewById(R.id.labels_list);

        org.ixnoto.android.ui.decorations.DividerItemDecoration dividerItemDecoration = new org.ixnoto.android.ui.decorations.DividerItemDecoration(getContext(),
                LinearLayoutManager.VERTICAL, getResources().getDrawable(
                R.drawable.decorator_activity_my_groups_list));
        labelsList.addItemDecoration(dividerItemDecoration);

        layoutManager = new LinearLayoutManager(getActivity());
        labelsList.setLayoutManager(layoutManager);

        emptyView = view.findViewById(R.id.layout_no_labels);
        customTagButton = (MaterialButton) view.findViewById(R.id.custom_tag_button);
        customTagExplainedButton = (MaterialButton) view.findViewById(R.id.custom_tag_explained_button);

        customTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), R.string.apply_custom_tag, Toast.LENGTH_SHORT).show();
                String url = getResources().getString(R.string.apply_custom_tag_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        customTagExplainedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), R.string.managed_tags_explained, Toast.LENGTH_SHORT).show();
                String url = getResources().getString(R.string.managed_tags_explained_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // This must run after labelsList, its layout manager and emptyView are set, because
        // refreshLabels uses all of them and would hit null fields if called earlier.
        refreshLabels();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume picks up label changes made while another screen was in front.
        refreshLabels();
    }
}
