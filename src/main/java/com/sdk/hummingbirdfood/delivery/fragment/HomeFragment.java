/*
 * Builds the home screen from three separate Api.post requests, all sent in onCreateView. Banners
 * fill the looping pager, categories fill the first horizontal strip, and the first page of the
 * menu fills the second strip. Each reply is parsed inside its own listener and handed to a new
 * adapter, so the sections appear in whatever order the replies arrive. A failed request leaves
 * its section empty, because every onFailure does nothing. Taps open category or item details
 * through ActivityMain, and the search action switches to ExploreFragment.
 */
package com.sdk.hummingbirdfood.delivery.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.asksira.loopingviewpager.LoopingViewPager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sdk.hummingbirdfood.delivery.ActivityCategoryDetails;
import com.sdk.hummingbirdfood.delivery.ActivityMain;
import com.sdk.hummingbirdfood.delivery.ActivityRecipeDetails;
import com.sdk.hummingbirdfood.delivery.R;
import com.sdk.hummingbirdfood.delivery.adapter.BannerAdapter;
import com.sdk.hummingbirdfood.delivery.adapter.BannersCategoriesAdapter;
import com.sdk.hummingbirdfood.delivery.adapter.BannersExploreRecyclerAdapter;
import com.sdk.hummingbirdfood.delivery.data.Api;
import com.sdk.hummingbirdfood.delivery.model.Banner;
import com.sdk.hummingbirdfood.delivery.model.Category;
import com.sdk.hummingbirdfood.delivery.model.Recipe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first screen: banners in a looping pager, a strip of categories and a strip of the newest
 * items.
 */
public class HomeFragment extends Fragment {

    /**
     * These are fields because the listeners fill them after onCreateView has already returned the
     * view.
     */
    private LoopingViewPager bannerPager;
    private RecyclerView categoriesRecyclerView, itemsRecyclerView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Without this call the fragment's menu, and with it the search action, would not be
        // added.
        setHasOptionsMenu(true);
        bannerPager = view.findViewById(R.id.bannerPager);
        categoriesRecyclerView = view.findViewById(R.id.categoriesRecyclerView);
        // Layout managers are set before any request is sent, so a reply can attach its adapter
        // straight away.
        categoriesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        itemsRecyclerView = view.findViewById(R.id.itemsRecyclerView);
        itemsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        Api.post(getActivity(), "get_banners", new Api.Listener() {
            @Override
            public void onAnswer(JSONObject answer) throws JSONException {
                // A missing key throws JSONException out of onAnswer before the adapter is set, so
                // one incomplete banner leaves the whole pager empty.
                JSONArray array = answer.getJSONArray("banners");
                List<Banner> banners = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    Banner banner = new Banner();
                    banner.setTitle(object.getString("title"));
                    banner.setSubTitle(object.getString("sub_title"));
                    banner.setImageUrl(object.getString("image"));
                    banners.add(banner);
                }
                bannerPager.setAdapter(new BannerAdapter(getActivity(), banners, true));
            }

            @Override
            public void onFailure() {
            }
        });

        Api.post(getActivity(), "get_categories", new Api.Listener() {
            @Override
            public void onAnswer(JSONObject answer) throws JSONException {
                // Parsing is shared with CategoriesFragment.parseCategories, so both screens read
                // the "categories" array the same way.
                final BannersCategoriesAdapter adapter = new BannersCategoriesAdapter(R.layout.item_home_category,
                        CategoriesFragment.parseCategories(answer.getJSONArray("categories")), getActivity());
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                        // The category is looked up from the adapter by position at tap time, and
                        // the cast assumes the adapter holds Category objects.
                        ActivityCategoryDetails.navigate((ActivityMain) getActivity(), view.findViewById(R.id.categoryImage),
                                (Category) quickAdapter.getItem(position));
                    }
                });
                categoriesRecyclerView.setAdapter(adapter);
            }

            @Override
            public void onFailure() {
            }
        });

        // The newest items: the first page of the menu, unfiltered.
        Api.post(getActivity(), "getMenu", new Api.Listener() {
            @Override
            public void onAnswer(JSONObject answer) throws JSONException {
                // Every entry must carry each key read below, with the expected type; any gap
                // throws and drops the whole strip. The request's filters follow the listener as
                // key and value pairs.
                JSONArray data = answer.getJSONArray("menuData");
                List<Recipe> recipes = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    Recipe recipe = new Recipe();
                    List<String> photos = new ArrayList<>();
                    // Photo addresses are copied one by one into a plain list of strings, which is
                    // the form Recipe stores.
                    JSONArray photoArray = object.getJSONArray("menu_photo");
                    for (int j = 0; j < photoArray.length(); j++) {
                        photos.add(photoArray.getString(j));
                    }
                    recipe.setPhoto(photos);
                    recipe.setId(object.getInt("menu_id"));
                    recipe.setName(object.getString("menu_name"));
                    recipe.setPrice(object.getDouble("menu_price"));
                    // The flag stays an int, matching the 1 or 0 that Recipe keeps.
                    recipe.setIsNonVeg(object.getInt("veg_or_nonveg"));
                    recipe.setType(object.getString("menu_type"));
                    recipes.add(recipe);
                }
                BannersExploreRecyclerAdapter adapter = new BannersExploreRecyclerAdapter(R.layout.item_recipe, recipes, getActivity());
                // This is the child-click listener, so only taps on child views that the adapter
                // registers for clicks reach it, unlike the category strip, which listens to whole
                // items.
                adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter quickAdapter, View view, int position) {
                        ActivityRecipeDetails.navigate((ActivityMain) getActivity(), view.findViewById(R.id.image),
                                (Recipe) quickAdapter.getItem(position));
                    }
                });
                itemsRecyclerView.setAdapter(adapter);
            }

            @Override
            public void onFailure() {
            }
        }, "offset", "0", "sort", "new", "search", "", "max_price", "0", "menu_type", "2");

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated before super is called, adding the search action to the options
        // menu.
        inflater.inflate(R.menu.menu_fragment_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Search opens Explore with its search open.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            ExploreFragment exploreFragment = new ExploreFragment();
            Bundle args = new Bundle();
            // The argument is set before the fragment is shown, so it is present when
            // ExploreFragment is created.
            args.putBoolean("isSearch", true);
            exploreFragment.setArguments(args);
            ((ActivityMain) getActivity()).showFragment(exploreFragment, getString(R.string.title_explore));
            return true;
        }
        // Other items go to super, which for a Fragment returns false so the activity can handle
        // them.
        return super.onOptionsItemSelected(item);
    }
}
