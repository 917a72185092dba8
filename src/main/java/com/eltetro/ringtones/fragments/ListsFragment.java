/*
 * Shows the lists named in the server configuration as a vertical list, and tapping one opens it
 * through Navigator by name and list id. The layout is inflated in onCreateView, and views are
 * bound and the adapter filled in onViewCreated.
 */
package com.eltetro.ringtones.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eltetro.ringtones.AppConfig;
import com.eltetro.ringtones.R;
import com.eltetro.ringtones.adapters.ListAdapter;
import com.eltetro.ringtones.navigation.Navigator;

public class ListsFragment extends Fragment {
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;

    private ListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lists, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        adapter = new ListAdapter(getActivity());
        // The entries are read once from the AppConfig singleton when the view is created, so
        // later config changes appear only after the view is recreated.
        adapter.setItems(AppConfig.getInstance().serverConfig.configuration.lists);
        // Only the clicked item's name and listId are passed on; the position is not used.
        adapter.setOnItemClickListener((item, position) -> Navigator.openList(item.name, item.listId));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }
}
