package com.sdk.hummingbirdfood.delivery.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sdk.hummingbirdfood.delivery.ActivityCategoryDetails;
import com.sdk.hummingbirdfood.delivery.ActivityMain;
import com.sdk.hummingbirdfood.delivery.R;
import com.sdk.hummingbirdfood.delivery.adapter.CategoryListAdapter;
import com.sdk.hummingbirdfood.delivery.data.Api;
import com.sdk.hummingbirdfood.delivery.model.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All categories, filtered by name from the search action. A tap opens the category's items.
 */
public class CategoriesFragment extends Fragment {

    private CategoryListAdapter mAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        setHasOptionsMenu(true);
        final RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        final ProgressBar progressBar = view.findViewById(R.id.categoriesProgressBar);

        Api.post(getActivity(), "get_categories", new Api.Listener() {
            @Override
            public void onAnswer(JSONObject answer) throws JSONException {
                progressBar.setVisibility(View.GONE);
                mAdapter = new CategoryListAdapter(getActivity(), parseCategories(answer.getJSONArray("categories")));
                mAdapter.setOnItemClickListener(new CategoryListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, Category obj, int position) {
                        ActivityCategoryDetails.navigate((ActivityMain) getActivity(), view.findViewById(R.id.image), obj);
                    }
                });
                recyclerView.setAdapter(mAdapter);
            }

            @Override
            public void onFailure() {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Some error occurred. Please try again.", Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }

    /**
     * Reads the "categories" array of get_categories.
     */
    static List<Category> parseCategories(JSONArray array) throws JSONException {
        List<Category> categories = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            Category category = new Category();
            category.setId(object.getLong("category_id"));
            category.setName(object.getString("name"));
            category.setPhoto(object.isNull("photo") ? null : object.getString("photo"));
            category.setDescription(object.getString("description"));
            category.setRecipes(object.getInt("menu_count"));
            category.setDessert(object.getInt("is_desert"));
            categories.add(category);
        }
        return categories;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (mAdapter != null) {
                    mAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }
}
