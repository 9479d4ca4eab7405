/*
 * Shows one restaurant's menu as a paged grid loaded from a server, with search, sort and a veg
 * and price filter. Pull-to-refresh, a sort choice, an applied filter, and submitting or closing a
 * search each clear allMenus, reset the paging fields and call getAllMenus with offset 0.
 * Scrolling near the end calls it again with the current item count as the offset. getAllMenus
 * reads the filter prefs from the Utils singleton, posts a form request, and parses the reply on
 * the OkHttp thread. Each page is then handed to the UI thread, where it joins allMenus unless a
 * newer first-page request has started.
 */
package com.sdk.hummingbirdfood.delivery;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.sdk.hummingbirdfood.delivery.adapter.RecipeGridAdapter;
import com.sdk.hummingbirdfood.delivery.constants.Constants;
import com.sdk.hummingbirdfood.delivery.data.Tools;
import com.sdk.hummingbirdfood.delivery.data.Utils;
import com.sdk.hummingbirdfood.delivery.model.Recipe;
import com.sdk.hummingbirdfood.delivery.model.Restaurant;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toan.android.floatingactionmenu.FloatingActionButton;
import toan.android.floatingactionmenu.FloatingActionsMenu;

/**
 * Implementing Constants gives unqualified access to API_URL, which forms the request address.
 */
public class ActivityRestaurantDetails extends AppCompatActivity implements Constants {

    /**
     * Used both as the Intent key holding the Restaurant and as the shared-element transition name
     * in navigate and onCreate.
     */
    public static final String EXTRA_OBJCT = "com.app.sample.recipe.OBJ";

    /**
     * Null until the first page lands, which is why every reset checks it before notifying.
     * setUpRecyclerView replaces it on each first page.
     */
    public RecipeGridAdapter mAdapter;
    private Restaurant restaurant;


    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshRestaurant;
    private ProgressBar restaurantDetailsProgressBar;
    private RelativeLayout restaurant_menu_layout;
    private LinearLayout noItemsLayout;
    private TextView noItemFound;
    /**
     * Passed to each new RecipeGridAdapter. Resets clear it, and pages are appended to it on the
     * UI thread.
     */
    private ArrayList<Recipe> allMenus = new ArrayList<>();

    private SearchView searchView;
    private View parent_view;
    /**
     * Refreshed on every scroll event for the load-more test.
     */
    private int visibleItemCount, totalItemCount, firstVisibleItem;
    private LinearLayoutManager mLayoutManager;
    /**
     * True while a page is awaited. It starts true so that no extra page is requested before the
     * first one arrives.
     */
    private boolean loading = true;
    // Counts the first-page requests, so a page of an older list that arrives late is dropped.
    private int listGeneration = 0;
    /**
     * How close to the end, in rows, the list may get before the next page is requested. Every
     * reset sets it back to 4.
     */
    private int visibleThreshold = 4;
    /**
     * Item count recorded when the last awaited page arrived; a count above it marks the next page
     * as landed.
     */
    private int previousTotal = 0;
    /**
     * Set when the server returns an empty first page, which stops displayMenus from requesting
     * again. Only closing the search clears it.
     */
    private boolean isEmpty = false;
    /**
     * Sent as the search form field; an empty string means no search.
     */
    private String searchString = "";
    private TextView textCartItemCount;



    /**
     * maxSeekbarPrice comes from the server's max_price and stays 0 until a reply with menuData
     * arrives. The other three mirror the Utils filter prefs, where a maxPrice of 1 is shown as
     * the open end and sent as max_price 0.
     */
    private int maxSeekbarPrice, currentMaxPrice, isVeg, isNonVeg;
    private FloatingActionsMenu menuMultipleActions;
    private FloatingActionButton filter, sort;
    private ConstraintLayout filterButton, sortButton, buttonsLayout;


    /**
     * Opens this screen for a restaurant, passed as a Parcelable extra. transitionImage is
     * animated into the app bar, which onCreate tags with the same transition name.
     */
    public static void navigate(AppCompatActivity activity, View transitionImage, Restaurant object) {
        Intent intent = new Intent(activity, ActivityRestaurantDetails.class);
        intent.putExtra(EXTRA_OBJCT, object);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, transitionImage, EXTRA_OBJCT);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    private final OkHttpClient client = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_details);
        parent_view = findViewById(android.R.id.content);
        ViewCompat.setTransitionName(findViewById(R.id.app_bar_layout), EXTRA_OBJCT);

        // When no restaurant arrives, the first fetch and the toolbar setup are skipped.
        restaurant = getIntent().getParcelableExtra(EXTRA_OBJCT);
        // Clears filter and sort in the shared Utils singleton so each opening starts from
        // defaults before the first request reads them.
        Utils.getInstance().resetFiltersAndSort();
        // Must run before getAllMenus. runOnUiThread called on the main thread runs its Runnable
        // at once, and that Runnable uses buttonsLayout and refreshRestaurant, which are looked up
        // here. The refresh listener set further down needs refreshRestaurant too.
        initSortAndFilter();

        if (restaurant != null) {
            getAllMenus(0, restaurant.getId(), Utils.getInstance().getSortValue());

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(restaurant.getName());

            String restaurantUrl = restaurant.getPhotoUrl();
            // Picasso is skipped for a null or empty URL, so the toolbar image keeps its layout
            // default.
            if (restaurantUrl != null && !restaurantUrl.equals("")) {
                Picasso.with(this).load(restaurantUrl).into((ImageView) findViewById(R.id.image_toolbar));
            }
        }

        recyclerView = findViewById(R.id.recyclerView);
        restaurantDetailsProgressBar =  findViewById(R.id.restaurantDetailsProgressBar);
        restaurantDetailsProgressBar.setVisibility(View.VISIBLE);
        restaurant_menu_layout = findViewById(R.id.restaurant_menu_layout);
        noItemsLayout = findViewById(R.id.no_items_restaurant_details);
        noItemsLayout.setVisibility(View.GONE);
        noItemFound = findViewById(R.id.txt_notfound);

        // The column count comes from Tools. GridLayoutManager extends LinearLayoutManager, which
        // lets the scroll listener call findFirstVisibleItemPosition.
        mLayoutManager = new GridLayoutManager(this, Tools.getGridSpanCount(this));
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Endless-scroll test. With visibleThreshold 4, 20 items loaded, 8 rows on screen
                // and the first visible at 8, it gives 20 - 8 = 12 <= 8 + 4, so the next page is
                // requested with offset 20.
                visibleItemCount = recyclerView.getChildCount();

                totalItemCount = mLayoutManager.getItemCount();
                firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                // A pending load ends only once the item count grows past previousTotal, so one
                // burst of scroll events asks for the page just once.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    // The offset is the current item count, so the server returns the rows after
                    // those already shown.
                    getAllMenus(totalItemCount, restaurant.getId(), Utils.getInstance().getSortValue());
                    loading = true;
                }
            }
        });

        // Pull-to-refresh rebuilds the list from offset 0. The same reset steps repeat in the
        // sort, filter and search handlers and have to stay in step with the scroll fields.
        refreshRestaurant.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshRestaurant.setRefreshing(true);
                        allMenus.clear();
                        if(mAdapter!=null){
                            mAdapter.notifyDataSetChanged();
                        }
                        previousTotal = 0;
                        loading = true;
                        visibleThreshold = 4;
                        getAllMenus(0, restaurant.getId(), Utils.getInstance().getSortValue());
                    }
                });
            }
        });

    }

    /**
     * Looks up the swipe layout and the sort and filter layouts, which stay hidden until a first
     * page arrives. The floating menu is hidden but still receives two titled buttons, and both
     * dialogs toggle it.
     */
    private void initSortAndFilter() {
        menuMultipleActions = findViewById(R.id.multiple_actions);
        menuMultipleActions.setVisibility(View.GONE);
        refreshRestaurant = findViewById(R.id.refreshRestaurant);
        filter = new FloatingActionButton(this);
        sort = new FloatingActionButton(this);

        buttonsLayout = findViewById(R.id.buttonsLayout);
        sortButton = findViewById(R.id.sortButtonLayout);
        filterButton = findViewById(R.id.filterButtonLayout);
        filterButton.setVisibility(View.GONE);
        sortButton.setVisibility(View.GONE);

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortDialog();
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterDialog();
            }
        });

        filter.setTitle("Veg Non-veg");
        sort.setTitle("Price");

        menuMultipleActions.addButton(filter);
        menuMultipleActions.addButton(sort);
    }

    /**
     * The current sort index from Utils is preselected. Choosing an item stores it, resets paging
     * and refetches from offset 0 with that index. getAllMenus maps indices 0 to 3 onto new,
     * popular, high and low.
     */
    private void showSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Sort by");

        builder.setSingleChoiceItems(getResources().getStringArray(R.array.sort_options), Utils.getInstance().getSortValue(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int selectedItem) {
                Utils.getInstance().setSortValue(selectedItem);
                allMenus.clear();
                if(mAdapter!=null){
                    mAdapter.notifyDataSetChanged();
                }
                previousTotal = 0;
                loading = true;
                visibleThreshold = 4;
                if (!refreshRestaurant.isRefreshing()) {
                    refreshRestaurant.setRefreshing(true);
                }
                getAllMenus(0, restaurant.getId(), selectedItem);
                dialog.dismiss();
            }
        });

        // Cancel leaves the sort unchanged; AlertDialog closes itself when a button is pressed.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();
        // Switches the floating menu between expanded and collapsed after the dialog opens.
        menuMultipleActions.toggle();

    }

    /**
     * Fills the dialog from the stored prefs. The slider runs from 0 to maxSeekbarPrice, and a
     * stored maxPrice of 1 puts it at the end, labelled with a trailing plus, such as "500+".
     */
    private void showFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View filterView = inflater.inflate(R.layout.dialog_filter, null);
        builder.setView(filterView);

        final AppCompatTextView currentMaxPriceText = filterView.findViewById(R.id.currentMaxPrice);
        final AppCompatCheckBox vegCheckbox = filterView.findViewById(R.id.vegCheckbox);
        final AppCompatCheckBox nonVegCheckbox = filterView.findViewById(R.id.nonvegCheckbox);
        final AppCompatSeekBar priceRange = filterView.findViewById(R.id.priceRange);

        priceRange.setMax(maxSeekbarPrice);
        priceRange.setProgress(maxSeekbarPrice);

        HashMap<String, Integer> prefs = Utils.getInstance().getFilterPrefs();

        // Unboxing needs the maxPrice, isVeg and isNonVeg keys to be present in the map returned
        // by getFilterPrefs.
        currentMaxPrice = prefs.get("maxPrice");
        if (currentMaxPrice == 1) {
            currentMaxPriceText.setText(String.format(Locale.getDefault(), "%d+", maxSeekbarPrice));
            priceRange.setProgress(maxSeekbarPrice);
        } else {
            currentMaxPriceText.setText(String.valueOf(currentMaxPrice));
            priceRange.setProgress(currentMaxPrice);
        }


        // Any nonzero stored value checks the box.
        if (prefs.get("isVeg") == 0) {
            vegCheckbox.setChecked(false);
        } else {
            vegCheckbox.setChecked(true);
        }

        if (prefs.get("isNonVeg") == 0) {
            nonVegCheckbox.setChecked(false);
        } else {
            nonVegCheckbox.setChecked(true);
        }

        priceRange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The division is integer division, so the value is truncated before the rounding
                // and snaps down to a multiple of 50. For example, 149 gives 149 / 50 = 2, which
                // becomes 100. The slider's end is kept, as it means no limit. Setting the snapped
                // progress fires this listener again with a value that is already snapped, so it
                // settles after one extra call.
                int progressChangedValue = i == seekBar.getMax() ? i : Math.round(i / 50) * 50;
                seekBar.setProgress(progressChangedValue);
                currentMaxPrice = progressChangedValue;
                if (priceRange.getMax() == currentMaxPrice) {
                    currentMaxPriceText.setText(String.format(Locale.getDefault(), "%d+", maxSeekbarPrice));
                } else {
                    currentMaxPriceText.setText(String.valueOf(currentMaxPrice));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        builder.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                if (vegCheckbox.isChecked()) {
                    isVeg = 1;
                } else {
                    isVeg = 0;
                }

                if (nonVegCheckbox.isChecked()) {
                    isNonVeg = 1;
                } else {
                    isNonVeg = 0;
                }

                // A price at the slider's end is saved as 1, which getAllMenus sends as max_price
                // 0 and this dialog shows with a trailing plus.
                if(priceRange.getMax() == currentMaxPrice){
                    Utils.getInstance().setFilerPrefs(isVeg, isNonVeg, 1);
                }else {
                    Utils.getInstance().setFilerPrefs(isVeg, isNonVeg, currentMaxPrice);
                }
                // Same reset as a refresh. The refetch picks up the new prefs because getAllMenus
                // reads them back from Utils.
                allMenus.clear();
                if(mAdapter!=null){
                    mAdapter.notifyDataSetChanged();
                }
                previousTotal = 0;
                loading = true;
                visibleThreshold = 4;
                if (!refreshRestaurant.isRefreshing()) {
                    refreshRestaurant.setRefreshing(true);
                }
                getAllMenus(0, restaurant.getId(), Utils.getInstance().getSortValue());
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.setTitle("Filter Menu");

        builder.create();
        builder.show();
        menuMultipleActions.toggle();
    }

    /**
     * When rows are present it builds the adapter. When there are none and no empty result is
     * known yet, it shows progress and requests the first page again.
     */
    private void displayMenus() {
        if (allMenus.size() > 0) {
            setUpRecyclerView();
        } else {
            if (!isEmpty) {
                restaurantDetailsProgressBar.setVisibility(View.VISIBLE);
                getAllMenus(0, restaurant.getId(), Utils.getInstance().getSortValue());
            }
        }
    }

    /**
     * Posted to the UI thread because it is called from the OkHttp callbacks. Both branches hide
     * the progress bar. Hiding shows the empty layout on colorPrimary; otherwise the grid is shown
     * on off_white.
     */
    private void hideRecycler(final boolean hide) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                restaurantDetailsProgressBar.setVisibility(View.GONE);
                if (hide) {
                    if (recyclerView != null) {
                        recyclerView.setVisibility(View.GONE);
                    }
                    restaurant_menu_layout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    noItemsLayout.setVisibility(View.VISIBLE);
                } else {
                    restaurant_menu_layout.setBackgroundColor(getResources().getColor(R.color.off_white));
                    recyclerView.setVisibility(View.VISIBLE);
                    noItemsLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds a new adapter over allMenus on each first page. Tapping a dish logs an Answers event
     * and opens its details, with its image as the shared element.
     */
    private void setUpRecyclerView() {
        restaurantDetailsProgressBar.setVisibility(View.GONE);
        mAdapter = new RecipeGridAdapter(this, allMenus);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new RecipeGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Recipe obj, int postion) {
                Answers.getInstance().logCustom(new CustomEvent("Navigated From Restaurant"));
                ActivityRecipeDetails.navigate(ActivityRestaurantDetails.this, view.findViewById(R.id.image), obj);
            }
        });
    }

    /**
     * totalItemCount is the paging offset, 0 for a first page. The call returns at once; the reply
     * is handled on an OkHttp thread, which posts all view work back to the UI thread.
     */
    private void getAllMenus(final int totalItemCount, long id, int sortValue) {
        // For example, with listGeneration at 3, a sort change calls with offset 0 and takes 4. A
        // scroll page requested before that holds 3 and is dropped when it returns.
        final int generation = totalItemCount == 0 ? ++listGeneration : listGeneration;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buttonsLayout.setVisibility(View.VISIBLE);

                if (!refreshRestaurant.isRefreshing()) {
                    refreshRestaurant.setRefreshing(true);
                }
            }
        });

        // Filter prefs are read when the request is built, so a filter change needs only a
        // refetch.
        HashMap<String, Integer> preferences = Utils.getInstance().getFilterPrefs();

        isVeg = preferences.get("isVeg");
        isNonVeg = preferences.get("isNonVeg");
        currentMaxPrice = preferences.get("maxPrice");
        String maxValue = "0";
        String menuType;

        // A maxPrice of 1 sends "0", while a maxPrice of 250 sends "250".
        if (!(currentMaxPrice == 1)) {
            maxValue = String.valueOf(currentMaxPrice);
        }

        // Both boxes or neither mean all dishes, "2"; veg alone sends "0" and non-veg alone sends
        // "1".
        if (isVeg == 1 && isNonVeg == 1) {
            menuType = "2";
        } else if (isVeg == 1) {
            menuType = "0";
        } else if (isNonVeg == 1) {
            menuType = "1";
        } else {
            menuType = "2";
        }

        String sort;
        // Any index outside 0 to 3 falls back to "new".
        switch (sortValue){
            case 0:
                sort = "new";
                break;
            case 1:
                sort = "popular";
                break;
            case 2:
                sort = "high";
                break;
            case 3:
                sort = "low";
                break;
            default:
                sort = "new";
        }


        // offset is the number of rows already held, and search is empty unless a query was
        // submitted.
        RequestBody formBody = new FormEncodingBuilder()
                .add("offset", String.valueOf(totalItemCount))
                .add("sort", sort)
                .add("max_price", maxValue)
                .add("menu_type", menuType)
                .add("search", searchString)
                .add("resturent_id", String.valueOf(id))
                .build();

        Request request = new Request.Builder()
                .url(API_URL + "getMenu")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshRestaurant.isRefreshing()) {
                            refreshRestaurant.setRefreshing(false);
                        }
                        // Items already shown stay, and the failed page is asked for again at the
                        // next scroll.
                        if (allMenus.size() == 0) {
                            hideRecycler(true);
                        }
                        loading = false;
                    }
                });

            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Stops the refresh indicator for any reply, successful or not.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshRestaurant.isRefreshing()) {
                            refreshRestaurant.setRefreshing(false);
                        }
                    }
                });
                // A reply that is not a success closes the body and throws, so none of the parsing
                // below runs for it.
                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("Unexpected code " + response);
                }
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();

                    try {
                        JSONObject responseObject = new JSONObject(responseBody);

                        if (responseObject.has("menuData")) {

                            // Kept for the filter dialog's slider range.
                            maxSeekbarPrice = responseObject.getInt("max_price");
                            JSONArray menuObjs = responseObject.getJSONArray("menuData");

                            // The page is parsed here and joins allMenus only on the UI thread.
                            final List<Recipe> page = new ArrayList<>();
                            if (menuObjs != null) {

                                // Only an empty reply while nothing is listed counts as an empty
                                // list. An empty later page posts nothing, so the item count never
                                // rises past previousTotal and scrolling asks for no more pages.
                                if (menuObjs.length() == 0 && allMenus.size() == 0) {
                                    isEmpty = true;
                                    hideRecycler(true);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            buttonsLayout.setVisibility(View.GONE);
                                        }
                                    });
                                }

                                // Each row becomes a Recipe. getInt, getString and getDouble throw
                                // JSONException for a missing or mistyped key, which drops the
                                // whole page at the catch below.
                                for (int i = 0; i < menuObjs.length(); i++) {
                                    Recipe menu = new Recipe();
                                    JSONObject menuObject = menuObjs.getJSONObject(i);
                                    List<String> photos = new ArrayList<>();

                                    // menu_photo is optional; without it setPhoto is not called.
                                    if (menuObject.has("menu_photo")) {
                                        JSONArray menuPhotos = menuObject.getJSONArray("menu_photo");
                                        for (int j = 0; j < menuPhotos.length(); j++) {
                                            photos.add(menuPhotos.getString(j));
                                        }
                                        menu.setPhoto(photos);
                                    }
                                    menu.setId(menuObject.getInt("menu_id"));
                                    menu.setName(menuObject.getString("menu_name"));
                                    menu.setCategoryId(menuObject.getInt("menu_category_id"));
                                    menu.setPrice(menuObject.getDouble("menu_price"));
                                    menu.setDescription(menuObject.getString("menu_description"));
                                    menu.setQuantity(menuObject.getInt("stock_qty"));
                                    menu.setMinimumQuantity(menuObject.getInt("minimum_qty"));
                                    menu.setIsNonVeg(menuObject.getInt("veg_or_nonveg"));
                                    menu.setType(menuObject.getString("menu_type"));

                                    page.add(menu);
                                }
                            }

                            if (page.size() != 0) {
                                // An offset of 0 means a first page after a reset, so the adapter
                                // is created and the sort and filter buttons are shown. Later
                                // pages only notify the existing adapter about the rows they
                                // append to allMenus. A page of an older list is dropped.
                                if (totalItemCount == 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (generation != listGeneration) {
                                                return;
                                            }
                                            allMenus.addAll(page);
                                            hideRecycler(false);
                                            sortButton.setVisibility(View.VISIBLE);
                                            filterButton.setVisibility(View.VISIBLE);
                                            displayMenus();
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (generation != listGeneration) {
                                                return;
                                            }
                                            allMenus.addAll(page);
                                            hideRecycler(false);
                                            if(mAdapter!=null) {
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            // A reply without menuData shows the empty state only when nothing is
                            // listed yet.
                            if (allMenus.size() <= 0) {
                                hideRecycler(true);
                            }
                        }

                    } catch (JSONException e) {
                        // Parse errors are only logged, since the refresh indicator was already
                        // cleared above.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_category_details, menu);

        final MenuItem cartMenu = menu.findItem(R.id.action_cart);
        final MenuItem searchItem = menu.findItem(R.id.action_search);

        View actionView = cartMenu.getActionView();
        // Assigned here; until then setupBadge does nothing because the view is still null.
        textCartItemCount = actionView.findViewById(R.id.cart_badge);
        setupBadge(Utils.getInstance().getCartCount());
        actionView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(ActivityRestaurantDetails.this,
                        ActivityCart.class));
            }
        });

        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setIconified(false);
        searchView.setQueryHint("Search food...");

        // Submitting runs one search from offset 0 and hides the keyboard. Returning false from
        // onQueryTextChange means typing alone sends no request.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                searchString = s;
                allMenus.clear();
                if (mAdapter != null){
                    mAdapter.notifyDataSetChanged();
                }
                refreshRestaurant.setRefreshing(true);
                previousTotal = 0;
                loading = true;
                visibleThreshold = 4;
                getAllMenus(0, restaurant.getId(), Utils.getInstance().getSortValue());
                hideKeyboard();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        // While the search is open, the other toolbar items are hidden; closing it shows them
        // again.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setItemsVisibility(menu, searchItem, false);
            }
        });

        // Clears the query and isEmpty, shows the grid and reloads from offset 0. Returning false
        // lets SearchView carry out its own close.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                setItemsVisibility(menu, searchItem, true);
                searchString = "";
                allMenus.clear();
                if (mAdapter != null){
                    mAdapter.notifyDataSetChanged();
                }
                isEmpty = false;
                refreshRestaurant.setRefreshing(true);
                previousTotal = 0;
                loading = true;
                visibleThreshold = 4;
                noItemsLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                getAllMenus(0, restaurant.getId(), Utils.getInstance().getSortValue());
                return false;
            }
        });

        // Starts collapsed to an icon even though setIconified(false) was called above.
        searchView.onActionViewCollapsed();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Items are compared by reference, so only the exact search MenuItem keeps its visibility.
     */
    private void setItemsVisibility(Menu menu, MenuItem exception, boolean visible){
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item != exception) item.setVisible(visible);
        }
    }

    private void hideKeyboard() {
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow acts as Back, which plays the return transition.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Zero hides the badge, and counts above 99 show as 99, so 150 gives "99". Visibility is set
     * only when it differs.
     */
    private void setupBadge(int cartCount) {

        if (textCartItemCount != null) {
            if (cartCount == 0) {
                if (textCartItemCount.getVisibility() != View.GONE) {
                    textCartItemCount.setVisibility(View.GONE);
                }
            } else {
                textCartItemCount.setText(String.valueOf(Math.min(cartCount, 99)));
                if (textCartItemCount.getVisibility() != View.VISIBLE) {
                    textCartItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the cart count each time the screen comes back to the front, such as after
        // ActivityCart.
        setupBadge(Utils.getInstance().getCartCount());
    }
}
