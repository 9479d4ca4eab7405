/*
 * Shows the favorites that Utils holds as a grid, and opens the detail screen for a tapped item.
 * Tools.getGridSpanCount picks the number of columns for the activity. onCreateView only finds the
 * views and sets the layout manager. onResume does the loading: each time it reads the favorites
 * again and builds a new adapter, so it relies on onCreateView having already set both fields.
 */
package com.sdk.hummingbirdfood.delivery.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sdk.hummingbirdfood.delivery.ActivityMain;
import com.sdk.hummingbirdfood.delivery.ActivityRecipeDetails;
import com.sdk.hummingbirdfood.delivery.R;
import com.sdk.hummingbirdfood.delivery.adapter.RecipeGridAdapter;
import com.sdk.hummingbirdfood.delivery.data.Tools;
import com.sdk.hummingbirdfood.delivery.data.Utils;
import com.sdk.hummingbirdfood.delivery.model.Recipe;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored favorites in a grid, read again on every return so removals show.
 */
public class FavoritesFragment extends Fragment {

    private RecyclerView recyclerView;
    private View emptyFavorites;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), Tools.getGridSpanCount(getActivity())));
        emptyFavorites = view.findViewById(R.id.emptyFavorites);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null answer is treated as no favorites, so the adapter and the empty check below never
        // receive null.
        List<Recipe> favorites = Utils.getInstance().getAllFavorites();
        if (favorites == null) {
            favorites = new ArrayList<>();
        }
        RecipeGridAdapter adapter = new RecipeGridAdapter(getActivity(), favorites);
        adapter.setOnItemClickListener(new RecipeGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Recipe obj, int position) {
                // The tapped cell's image view is passed along with the item, and the cast
                // requires the host activity to be ActivityMain.
                ActivityRecipeDetails.navigate((ActivityMain) getActivity(), view.findViewById(R.id.image), obj);
            }
        });
        recyclerView.setAdapter(adapter);
        // With zero favorites the empty view is shown over an empty grid; otherwise the empty view
        // is removed from the layout.
        emptyFavorites.setVisibility(favorites.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
