/*
 * Shows the recipes of one category as a paged grid that loads more as the user scrolls. Pages
 * come from a form POST to the getMenu endpoint, built from the category id, an offset, the search
 * text and the sort and filter values kept in the Utils singleton. Swipe refresh, the sort and
 * filter dialogs and the search view all clear the list, reset the paging fields and request
 * offset 0 again. Network callbacks parse each page off the main thread and add it to the shared
 * recipes list only inside runOnUiThread, where a generation counter drops answers that belong to
 * a list that has since been reset.
 */
package com.sdk.hummingbirdfood.delivery;

import android.annotation.SuppressLint;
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
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.sdk.hummingbirdfood.delivery.adapter.RecipeGridAdapter;
import com.sdk.hummingbirdfood.delivery.constants.Constants;
import com.sdk.hummingbirdfood.delivery.data.Tools;
import com.sdk.hummingbirdfood.delivery.data.Utils;
import com.sdk.hummingbirdfood.delivery.model.Category;
import com.sdk.hummingbirdfood.delivery.model.Recipe;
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
 * Screen for one category's recipes; implementing Constants gives it API_URL, which is used to
 * build the request URL.
 */
public class ActivityCategoryDetails extends AppCompatActivity implements Constants {

    /**
     * One client serves every page request of this screen; its calls are enqueued, so their
     * callbacks run off the main thread.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Used both as the intent extra key for the Category and as the shared-element transition
     * name, so the app bar set up in onCreate matches the view passed to navigate.
     */
    public static final String EXTRA_OBJCT = "com.app.sample.recipe.OBJ";
    private Category category;
    private double categoryId;
    ArrayList<Recipe> recipes = new ArrayList<>();
    private RecyclerView recyclerView;
    private RelativeLayout categoryDetailsLayout;
    @SuppressWarnings("FieldCanBeLocal")
    private LinearLayoutManager mLayoutManager;
    private ProgressBar categoryDetailsProgressBar;
    private LinearLayout noItemsLayout;
    private FloatingActionsMenu menuMultipleActions;
    private FloatingActionButton filter, sort;
    private TextView textCartItemCount, noItemFound;
    private SearchView searchView;
    private String searchString = "";
    private View parent_view;
    /**
     * currentMaxPrice, isVeg and isNonVeg are shared by the filter dialog and the request builder,
     * which reloads them from the filter prefs on each call; maxSeekbarPrice is the slider's upper
     * end and is taken from the max_price of the last parsed page.
     */
    private int visibleItemCount, totalItemCount, firstVisibleItem, total_count, currentMaxPrice, maxSeekbarPrice, isVeg, isNonVeg;
    /**
     * Item count at which the last page arrived; the scroll listener compares against it to know
     * when a requested page has landed.
     */
    private int previousTotal = 0;
    // Counts the first-page requests, so a page of an older list that arrives late is dropped.
    private int listGeneration = 0;
    /**
     * True while a page request is outstanding, which stops the scroll listener from asking for
     * the same offset twice.
     */
    private boolean loading = true;
    /**
     * How many items from the end of the grid the last visible item may be before the next page is
     * requested.
     */
    private int visibleThreshold = 4;
    private RecipeGridAdapter mAdapter;
    /**
     * Set once a request returns an empty menu while nothing is loaded, so displayItems does not
     * fetch again for an empty category; closing the search clears it.
     */
    private boolean isEmpty = false;
    private SwipeRefreshLayout refreshCategory;
    private ConstraintLayout buttonsLayout, sortButton, filterButton;
    private FloatingActionButton login;

    /**
     * Starts this screen with the category as a Parcelable extra and a scene transition from
     * transitionImage, whose transition name must be EXTRA_OBJCT to pair with the app bar.
     */
    public static void navigate(AppCompatActivity activity, View transitionImage, Category obj) {
        Intent intent = new Intent(activity, ActivityCategoryDetails.class);
        intent.putExtra(EXTRA_OBJCT, obj);
        ActivityOptionsCompat options = ActivityOptionsCompat
                .makeSceneTransitionAnimation(activity, transitionImage, EXTRA_OBJCT);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category_details);
        parent_view = findViewById(android.R.id.content);

        // Gives the app bar the same transition name that navigate passes, so the shared-element
        // animation has a target.
        ViewCompat.setTransitionName(findViewById(R.id.app_bar_layout), EXTRA_OBJCT);

        // Clears the sort and filter values kept in the Utils singleton before the first request,
        // so every opening of this screen starts from the defaults.
        Utils.getInstance().resetFiltersAndSort();

        category = getIntent().getParcelableExtra(EXTRA_OBJCT);
        categoryId = getIntent().getDoubleExtra("categoryId", 0d);

        menuMultipleActions = findViewById(R.id.multiple_actions);
        menuMultipleActions.setVisibility(View.GONE);
        filter = new FloatingActionButton(this);
        sort = new FloatingActionButton(this);
        refreshCategory = findViewById(R.id.refreshCategory);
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

        // The floating action buttons get their icons and click handlers here; their menu is
        // hidden, and the two layout buttons shown later open the same dialogs.
        initSortAndFilter();

        // load the first page of recipes for this category
        if (category != null) {
            // Sent before the recycler and progress views are looked up; the views are touched
            // only in callbacks that are posted to the main thread, which run after onCreate
            // returns.
            getAllCategoryRecipes(0, category.getId(), Utils.getInstance().getSortValue());
        }

        // initializing toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(category.getName());

        recyclerView = findViewById(R.id.recyclerView);
        categoryDetailsProgressBar = findViewById(R.id.categoryDetailsProgressBar);
        categoryDetailsProgressBar.setVisibility(View.VISIBLE);

        categoryDetailsLayout = findViewById(R.id.category_details_layout);
        noItemsLayout = findViewById(R.id.no_items_category_details);
        noItemsLayout.setVisibility(View.GONE);
        noItemFound = findViewById(R.id.txt_notfound);
        // The grid's span count comes from Tools, and the same manager is read by the scroll
        // listener to find the visible range.
        mLayoutManager = new GridLayoutManager(this, Tools.getGridSpanCount(this));
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Endless scrolling: once a page has landed, a new one is requested when the unseen items
        // at the end fall to visibleThreshold or fewer. For example with 20 items, 8 on screen and
        // the first visible at 9, 20 - 8 = 12 is at most 9 + 4 = 13, so the next request uses
        // offset 20.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                // A rise in the item count over previousTotal means the requested page has
                // arrived, so paging is allowed again and the new total is remembered.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // The offset of the next page is the current item count, so pages chain without
                // overlap as long as the server pages by item position.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    getAllCategoryRecipes(totalItemCount, category.getId(), Utils.getInstance().getSortValue());
                    loading = true;
                }
            }
        });

        // Pull to refresh resets the list and all paging fields and requests the first page with
        // the current sort.
        refreshCategory.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshCategory.setRefreshing(true);
                        recipes.clear();
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        // Zeroing previousTotal and setting loading keeps the scroll listener from
                        // paging until the new first page raises the item count above zero.
                        previousTotal = 0;
                        loading = true;
                        visibleThreshold = 4;
                        getAllCategoryRecipes(0, category.getId(), Utils.getInstance().getSortValue());
                    }
                });
            }
        });

        // Uses the category photo when it is a non-empty string, falling back to the logo both
        // when there is none and when Picasso fails to load it.
        if (category.getPhoto() != null && !category.getPhoto().equals("")) {
            Picasso.with(this).load(category.getPhoto()).error(R.drawable.hummingbird_logo_no_image).into((ImageView) findViewById(R.id.image_toolbar));
        } else {
            ((ImageView) findViewById(R.id.image_toolbar)).setImageResource(R.drawable.hummingbird_logo_no_image);
        }
        ((TextView) findViewById(R.id.name)).setText(category.getName());
        Answers.getInstance()
                .logContentView(new ContentViewEvent()
                        .putContentName(category.getName())
                        .putContentType("Category")
                        .putContentId(String.valueOf(category.getId())));
        if (category.getDescription() != null) {
            ((TextView) findViewById(R.id.category_desc)).setText(category.getDescription());
        }

    }

    /**
     * Gives the floating sort and filter buttons their colour, icon and the same dialogs as the
     * layout buttons.
     */
    private void initSortAndFilter() {
        sort.setColorNormalResId(R.color.colorPrimary);
        sort.setIcon(R.drawable.ic_sort);
        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortDialog();
            }
        });
        filter.setColorNormalResId(R.color.colorPrimary);
        filter.setIcon(R.drawable.ic_filter);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterDialog();
            }
        });

    }

    /**
     * Single-choice dialog whose checked row is the stored sort index; picking a row stores it,
     * resets the list and reloads from offset 0.
     */
    private void showSortDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityCategoryDetails.this);
        alertDialog.setTitle("Sort by");
        // The selected index is passed straight to getAllCategoryRecipes, which maps 0 to new, 1
        // to popular, 2 to high and 3 to low, so the order of sort_options must follow that
        // mapping.
        alertDialog.setSingleChoiceItems(
                getResources().getStringArray(R.array.sort_options),
                Utils.getInstance().getSortValue(), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index is saved before the reload so that later pages requested by
                        // scrolling use the same sort.
                        Utils.getInstance().setSortValue(which);
                        recipes.clear();
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        previousTotal = 0;
                        loading = true;
                        visibleThreshold = 4;
                        if (!refreshCategory.isRefreshing()) {
                            refreshCategory.setRefreshing(true);
                        }
                        getAllCategoryRecipes(0, category.getId(), which);
                        dialog.dismiss();
                    }
                });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.create().show();
        // Toggles the hidden floating menu after opening the dialog, as the floating sort button
        // also calls this method.
        menuMultipleActions.toggle();
    }

    /**
     * Builds the filter dialog from the stored filter prefs and, on Apply, saves the new prefs and
     * reloads the list from offset 0.
     */
    private void showFilterDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityCategoryDetails.this);
        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.dialog_filter, null);

        alertDialog.setView(view);
        final AppCompatTextView priceText = view.findViewById(R.id.currentMaxPrice);

        final AppCompatCheckBox vegCheckbox = view.findViewById(R.id.vegCheckbox);
        final AppCompatCheckBox nonVegCheckbox = view.findViewById(R.id.nonvegCheckbox);

        final AppCompatSeekBar seekBar = view.findViewById(R.id.priceRange);
        // The slider runs from 0 to the max_price reported with the last parsed page, and the
        // right end stands for no upper limit.
        seekBar.setMax(maxSeekbarPrice);
        seekBar.setProgress(maxSeekbarPrice);

        HashMap<String, Integer> filterPrefs = Utils.getInstance().getFilterPrefs();
        // A stored maxPrice of 1 means no price limit, so the slider is set to its end and the
        // label shows the maximum with a plus, for example 500+.
        currentMaxPrice = filterPrefs.get("maxPrice");
        if (currentMaxPrice == 1) {
            priceText.setText(String.format(Locale.getDefault(), "%d+", maxSeekbarPrice));
            seekBar.setProgress(maxSeekbarPrice);
        } else {
            priceText.setText(String.valueOf(currentMaxPrice));
            seekBar.setProgress(currentMaxPrice);
        }
        // Filter prefs store each checkbox as 1 or 0.
        if (filterPrefs.get("isVeg") == 0) {
            vegCheckbox.setChecked(false);
        } else {
            vegCheckbox.setChecked(true);
        }
        if (filterPrefs.get("isNonVeg") == 0) {
            nonVegCheckbox.setChecked(false);
        } else {
            nonVegCheckbox.setChecked(true);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int i, boolean b) {
                // Integer division snaps the progress down to a multiple of 50, so 149 becomes
                // 100; the slider's end stays, as it means no limit. Setting that progress
                // re-enters this listener with a value that is already snapped, so it settles.
                if (i != bar.getMax()) {
                    i = (Math.round(i / 50)) * 50;
                }
                bar.setProgress(i);
                currentMaxPrice = i;
                if (seekBar.getMax() == currentMaxPrice) {
                    priceText.setText(String.format(Locale.getDefault(), "%d+", maxSeekbarPrice));
                } else {
                    priceText.setText(String.valueOf(currentMaxPrice));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {

            }
        });

        // Apply turns the checkboxes into 1 or 0, saves them with the price, then clears the list
        // and requests offset 0 so the new filter applies from the first page.
        alertDialog.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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

                // A slider left at its end is saved as the no-limit value 1, not as the maximum
                // price. With a maximum of 500, the end saves 1 and 250 saves 250.
                if (seekBar.getMax() == currentMaxPrice) {
                    Utils.getInstance().setFilerPrefs(isVeg, isNonVeg, 1);
                } else {
                    Utils.getInstance().setFilerPrefs(isVeg, isNonVeg, currentMaxPrice);
                }
                // Same reset as the other reload paths: empty the list, tell the adapter, and
                // rearm paging before asking for offset 0.
                recipes.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                previousTotal = 0;
                loading = true;
                visibleThreshold = 4;
                if (!refreshCategory.isRefreshing()) {
                    refreshCategory.setRefreshing(true);
                }
                getAllCategoryRecipes(0, category.getId(), Utils.getInstance().getSortValue());
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setTitle("Filter Menu");
        alertDialog.create();
        alertDialog.show();
        menuMultipleActions.toggle();
    }

    /**
     * Switches between the grid and the no-items layout, always hiding the progress bar; it posts
     * itself to the main thread, so the network callbacks may call it directly.
     */
    private void hideRecycler(final boolean hide) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                categoryDetailsProgressBar.setVisibility(View.GONE);
                if (hide) {
                    if (recyclerView != null) {
                        recyclerView.setVisibility(View.GONE);
                    }
                    categoryDetailsLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    noItemsLayout.setVisibility(View.VISIBLE);
                } else {
                    categoryDetailsLayout.setBackgroundColor(getResources().getColor(R.color.off_white));
                    recyclerView.setVisibility(View.VISIBLE);
                    noItemsLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds the grid once recipes hold items; with no items and the category not known to be
     * empty, it shows the progress bar and fetches the first page again.
     */
    private void displayItems() {
        if (recipes.size() > 0) {
            setUpRecyclerView();
        } else {
            if (!isEmpty) {
                categoryDetailsProgressBar.setVisibility(View.VISIBLE);
                // Sort value 10 matches none of the sort cases, so this request is sent with the
                // default sort new.
                getAllCategoryRecipes(0, category.getId(), 10);
            }
        }
    }

    /**
     * A new adapter is created over the shared recipes list on every first page, and later pages
     * only notify it.
     */
    private void setUpRecyclerView() {
        categoryDetailsProgressBar.setVisibility(View.GONE);

        mAdapter = new RecipeGridAdapter(ActivityCategoryDetails.this, recipes);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new RecipeGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Recipe obj, int pos) {
                Answers.getInstance().logCustom(new CustomEvent("Navigated From Category"));
                ActivityRecipeDetails.navigate(ActivityCategoryDetails.this, view.findViewById(R.id.image), obj);
            }
        });
    }

    /**
     * Sends one page request and handles its answer. The filter prefs and search text are read at
     * call time, the response is parsed on the OkHttp thread into a local list, and the list joins
     * recipes on the main thread only if no newer first-page request has started in the meantime.
     */
    private void getAllCategoryRecipes(final int offset, final long catId, final int sort) {
        // Only offset 0 starts a new generation; a later page carries the current one, so a page
        // that arrives after a refresh, sort, filter or search is ignored.
        final int generation = offset == 0 ? ++listGeneration : listGeneration;
        // Shows the sort and filter bar and the refresh spinner; this is posted because the method
        // is also called from the scroll listener and dialog callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buttonsLayout.setVisibility(View.VISIBLE);
                if (!refreshCategory.isRefreshing()) {
                    refreshCategory.setRefreshing(true);
                }
            }
        });

        // Reloads the shared filter fields from the Utils singleton, so a request always reflects
        // the last applied filter and not the dialog's unsaved slider state.
        HashMap<String, Integer> filterPrefs = Utils.getInstance().getFilterPrefs();
        isVeg = filterPrefs.get("isVeg");
        isNonVeg = filterPrefs.get("isNonVeg");
        currentMaxPrice = filterPrefs.get("maxPrice");

        // The no-limit value 1 is sent as max_price 0; any other stored value is sent as it is.
        String maxPrice = "0";
        if (currentMaxPrice == 1) {
            // if no filter
        } else {
            maxPrice = String.valueOf(currentMaxPrice);
        }

        // menu_type 0 asks for veg only and 1 for non-veg only; both boxes or neither send 2.
        String veg = "2";
        if (isVeg == 1 && isNonVeg == 1) {
            veg = "2";
        } else if (isVeg == 1) {
            veg = "0";
        } else if (isNonVeg == 1) {
            veg = "1";
        } else {
            veg = "2";
        }

        String sortBy;
        // Any index outside 0 to 3 falls back to new.
        switch (sort) {
            case 0:
                sortBy = "new";
                break;
            case 1:
                sortBy = "popular";
                break;
            case 2:
                sortBy = "high";
                break;
            case 3:
                sortBy = "low";
                break;
            default:
                sortBy = "new";
                break;
        }
        // All filter values are posted as form fields, with search holding the last submitted
        // query or an empty string.
        RequestBody formBody = new FormEncodingBuilder()
                .add("catID", String.valueOf(catId))
                .add("offset", String.valueOf(offset))
                .add("sort", sortBy)
                .add("max_price", maxPrice)
                .add("search", searchString)
                .add("menu_type", veg)
                .build();
        Request request = new Request.Builder()
                .url(API_URL + "getMenu")
                .post(formBody)
                .build();
        // enqueue runs the call on OkHttp's worker thread, so every view change inside the
        // callbacks goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshCategory.isRefreshing()) {
                            refreshCategory.setRefreshing(false);
                        }
                        // A failed page is asked for again at the next scroll.
                        loading = false;
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The spinner is stopped for every answer before the body is read, whatever its
                // content.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshCategory.isRefreshing()) {
                            refreshCategory.setRefreshing(false);
                        }
                    }
                });
                // An error status closes the body unread and shows the empty layout.
                if (!response.isSuccessful()) {
                    response.body().close();
                    hideRecycler(true);
                }
                if (response.isSuccessful()) {
                    final String jsonResponse = response.body().string();
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(jsonResponse);
                        // When a first page carries total_count, only that count is read from this
                        // response and menuData is not parsed; a count of zero shows the empty
                        // layout.
                        if (jsonObject.has("total_count") && offset == 0) {
                            total_count = jsonObject.getInt("total_count");
                            if (total_count == 0) {
                                hideRecycler(true);
                            }
                        } else {

                            // Every parsed response resets the slider's upper end to the max_price
                            // it reports.
                            maxSeekbarPrice = jsonObject.getInt("max_price");

                            JSONArray menuArray = jsonObject.getJSONArray("menuData");
                            JSONObject object;
                            // The page is parsed here and joins recipes only on the UI thread.
                            final List<Recipe> page = new ArrayList<>();
                            if (menuArray != null) {
                                // An empty menu with nothing loaded marks the category empty and
                                // hides the sort and filter bar. An empty later page adds nothing,
                                // and since the item count does not rise, paging stays off.
                                if (menuArray.length() == 0 && recipes.size() == 0) {
                                    isEmpty = true;
                                    hideRecycler(true);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            buttonsLayout.setVisibility(View.GONE);
                                        }
                                    });
                                } else {
                                    Recipe p;
                                    for (int i = 0; i < menuArray.length(); i++) {
                                        p = new Recipe();
                                        object = menuArray.getJSONObject(i);
                                        List<String> photos = new ArrayList<>();
                                        // menu_photo is optional; each other field is read with a
                                        // getter that throws JSONException when the key is
                                        // missing, which lands in the catch below.
                                        if (object.has("menu_photo")) {
                                            JSONArray photoArray = object.getJSONArray("menu_photo");
                                            for (int j = 0; j < photoArray.length(); j++) {
                                                photos.add(photoArray.getString(j));
                                            }
                                            p.setPhoto(photos);
                                        }
                                        p.setId(object.getInt("menu_id"));
                                        p.setName(object.getString("menu_name"));
                                        p.setCategoryId(object.getInt("menu_category_id"));
                                        p.setPrice(object.getDouble("menu_price"));
                                        p.setDescription(object.getString("menu_description"));
                                        p.setQuantity(object.getInt("stock_qty"));
                                        p.setMinimumQuantity(object.getInt("minimum_qty"));
                                        p.setIsNonVeg(object.getInt("veg_or_nonveg"));
                                        p.setType(object.getString("menu_type"));

                                        page.add(p);
                                    }
                                }

                                // The first page builds a new adapter through displayItems. Later
                                // pages only notify the existing adapter about the items they
                                // append. A page of an older list is dropped.
                                if (page.size() != 0) {
                                    if (offset == 0) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (generation != listGeneration) {
                                                    return;
                                                }
                                                recipes.addAll(page);
                                                hideRecycler(false);
                                                filterButton.setVisibility(View.VISIBLE);
                                                sortButton.setVisibility(View.VISIBLE);
                                                displayItems();
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (generation != listGeneration) {
                                                    return;
                                                }
                                                recipes.addAll(page);
                                                hideRecycler(false);
                                                if (mAdapter != null) {
                                                    mAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        });
                                    }

                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error shows the empty layout only when no items are loaded, so a
                        // bad later page leaves the items already shown in place.
                        if (recipes.size() <= 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideRecycler(true);
                                }
                            });
                        }
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates the menu, wires the cart badge to the cart screen and sets up search, whose submit
     * and close both reset the list and reload from offset 0.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        getMenuInflater().inflate(R.menu.menu_activity_category_details, menu);

        // The cart item uses a custom action view, so clicks are set on that view and not handled
        // in onOptionsItemSelected.
        View view = menu.findItem(R.id.action_cart).getActionView();
        textCartItemCount = view.findViewById(R.id.cart_badge);
        setupBadge(Utils.getInstance().getCartCount());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityCategoryDetails.this, ActivityCart.class));
            }
        });

        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setIconified(false);
        // Only a submitted query triggers a request; text changes return false and are left to the
        // default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is saved before the request, and later pages requested by scrolling
                // send the same search text.
                searchString = query;
                recipes.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                refreshCategory.setRefreshing(true);
                previousTotal = 0;
                loading = true;
                visibleThreshold = 4;

                getAllCategoryRecipes(0, category.getId(), Utils.getInstance().getSortValue());
                hideKeyboard();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the search field is open, every other menu item is hidden.
                setItemsVisibility(menu, searchMenuItem, false);
            }
        });
        // Closing search restores the other menu items, clears the query and empty flag, shows the
        // grid again and reloads the unfiltered first page.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                setItemsVisibility(menu, searchMenuItem, true);
                searchString = "";
                recipes.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                refreshCategory.setRefreshing(true);
                previousTotal = 0;
                // Cleared so that displayItems may fetch again after a search that found nothing.
                isEmpty = false;
                loading = true;
                visibleThreshold = 4;
                noItemsLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                getAllCategoryRecipes(0, category.getId(), Utils.getInstance().getSortValue());
                hideKeyboard();
                // Returning false lets the SearchView go on with its default clear-and-close
                // behaviour.
                return false;
            }
        });
        // Collapses the search view after setIconified(false), so the screen opens with the search
        // icon and not an open field.
        searchView.onActionViewCollapsed();

        return true;
    }

    private void hideKeyboard() {
        // Hide the keyboard of the focused view, if any
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Hides the badge for an empty cart; otherwise shows the count capped at 99, so 150 items show
     * as 99. Does nothing before the menu has been inflated.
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

    /**
     * Refreshes the badge on each resume, so items added on other screens show up on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setupBadge(Utils.getInstance().getCartCount());
    }


    /**
     * Sets the visibility of every menu item except the one given, found by reference.
     */
    private void setItemsVisibility(Menu menu, MenuItem exception, boolean visible) {
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            if (item != exception) item.setVisible(visible);
        }
    }

}
