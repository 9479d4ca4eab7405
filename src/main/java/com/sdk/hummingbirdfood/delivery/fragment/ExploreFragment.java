/*
 * Shows the menu as an endless grid of recipes loaded page by page from the getMenu endpoint, with
 * sort, filter, search suggestions and a cart badge. Each way of changing the query (sort dialog,
 * filter Apply, search submit, suggestion pick, closing search, online refresh) clears allRecipes,
 * resets the paging fields and calls getAllCuisines at offset 0. The scroll listener then asks for
 * more pages, passing the current item count as the offset. getAllCuisines parses each page on the
 * OkHttp callback thread and hands it to the UI thread, which replaces or extends allRecipes. Sort
 * and filter choices are kept in Utils and reset when the view or fragment is destroyed.
 */
package com.sdk.hummingbirdfood.delivery.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sdk.hummingbirdfood.delivery.ActivityCart;
import com.sdk.hummingbirdfood.delivery.ActivityLogin;
import com.sdk.hummingbirdfood.delivery.ActivityMain;
import com.sdk.hummingbirdfood.delivery.ActivityNotifications;
import com.sdk.hummingbirdfood.delivery.ActivityRecipeDetails;
import com.sdk.hummingbirdfood.delivery.R;
import com.sdk.hummingbirdfood.delivery.adapter.RecipeGridAdapter;
import com.sdk.hummingbirdfood.delivery.constants.Constants;
import com.sdk.hummingbirdfood.delivery.data.Tools;
import com.sdk.hummingbirdfood.delivery.data.Utils;
import com.sdk.hummingbirdfood.delivery.model.Recipe;
import com.sdk.hummingbirdfood.delivery.model.SearchSuggestion;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toan.android.floatingactionmenu.FloatingActionButton;
import toan.android.floatingactionmenu.FloatingActionsMenu;

/**
 * Implements Constants to use API_URL without a prefix; the fragment owns allRecipes, and the grid
 * adapter is built over that same list, so every change to the list is followed by a notify call
 * on mAdapter when it exists.
 */
public class ExploreFragment extends Fragment implements Constants {

    /**
     * Bundle key under which onSaveInstanceState stores allRecipes and onCreateView reads it back.
     */
    private static final String STATE_ALL_ITEMS = "ALL_ITEMS";
    /**
     * One client serves both the menu request and the suggestion request.
     */
    private final OkHttpClient client = new OkHttpClient();
    private View view;
    private RecipeGridAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView recyclerView;
    /**
     * Holds every page fetched so far, in order; a later page's offset is the list size at the
     * time the scroll listener fires.
     */
    private ArrayList<Recipe> allRecipes;
    private RelativeLayout content, errorLayout;
    private ProgressBar exploreProgressBar;
    private SwipeRefreshLayout refreshExplore;
    private Button btnRefresh;
    private LinearLayout noConnectionLayout;
    private FloatingActionButton filter, sort, login;
    private ConstraintLayout filterButton, sortButton;
    private ConstraintLayout sortFilterLayout;
    private FloatingActionsMenu menuMultipleActions;
    private LinearLayout lyt_notfound;
    /**
     * maxSeekbarPrice is taken from the last parsed response's max_price and becomes the filter
     * bar's maximum; currentMaxPrice holds the chosen limit, where 1 stands for no limit.
     */
    private int maxSeekbarPrice, currentMaxPrice;
    private TextView textCartItemCount;
    /**
     * Paging state for the scroll listener: previousTotal is the item count when the last request
     * was accepted as answered, loading blocks new requests until the count grows, and
     * visibleThreshold is how close to the end a scroll must get.
     */
    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 4;
    private int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Sent as the search field of every getMenu request; empty means no search.
     */
    private String searchString = "";
    /**
     * Set when a first page or refresh comes back empty, so displayItems does not ask for the
     * first page again; only closing the search view clears it.
     */
    private boolean isEmpty = false;
    /**
     * Read from the fragment arguments in onCreateView and used later by onCreateOptionsMenu to
     * open the menu in search mode.
     */
    private boolean isSearch = false;
    private SearchView.SearchAutoComplete mSearchAutoComplete;
    private ArrayAdapter<String> suggetionsAdapter;
    /**
     * Plain suggestion strings handed to the drop-down adapter, rebuilt from allSuggestions on
     * each suggestion response.
     */
    private ArrayList<String> searchSuggestions = new ArrayList<>();
    private List<SearchSuggestion> allSuggestions = new ArrayList<>();
    private Gson gson = new GsonBuilder().create();
    private SearchView searchView;
    /**
     * Filter flags, 1 for checked and 0 for unchecked, loaded from Utils before each request and
     * set from the checkboxes on Apply.
     */
    private int isVeg, isNonVeg;

    /**
     * Builds the view, hides the sort and filter controls until a page arrives, and starts the
     * first request only when the device is online; otherwise the no-connection layout is shown
     * and nothing is requested until a refresh.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_explore, container, false);
        setHasOptionsMenu(true);
        // The instance is retained across configuration changes, so the fields above keep their
        // values while the view is rebuilt.
        setRetainInstance(true);

        allRecipes = new ArrayList<>();
        content = view.findViewById(R.id.content);

        exploreProgressBar = view.findViewById(R.id.exploreProgressBar);
        exploreProgressBar.setVisibility(View.VISIBLE);

        refreshExplore = view.findViewById(R.id.refreshExplore);
        noConnectionLayout = view.findViewById(R.id.noConnectionLayout);
        errorLayout = view.findViewById(R.id.errorLayout);
        btnRefresh = view.findViewById(R.id.btnRefresh);

        menuMultipleActions = view.findViewById(R.id.multiple_actions);
        menuMultipleActions.setVisibility(View.GONE);

        // The three floating buttons are created in code rather than the layout and added to the
        // actions menu below, in the order login, filter, sort.
        login = new FloatingActionButton(getActivity());
        filter = new FloatingActionButton(getActivity());
        sort = new FloatingActionButton(getActivity());


        sortButton = view.findViewById(R.id.sortButtonLayout);
        filterButton = view.findViewById(R.id.filterButtonLayout);
        filterButton.setVisibility(View.GONE);
        sortButton.setVisibility(View.GONE);
        sortFilterLayout = view.findViewById(R.id.sortFilterLayout);
        // Keeps the sort and filter bar drawn above the list and the other layouts that share its
        // parent.
        sortFilterLayout.bringToFront();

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
        login.setTitle("Log-in");
        filter.setTitle("Veg Non-veg");
        sort.setTitle("Price");

        menuMultipleActions.addButton(login);
        menuMultipleActions.addButton(filter);
        menuMultipleActions.addButton(sort);

        // initFab must run after login is created, since it sets login's title, icon and click
        // action from the login state.
        initFab();

        initSortAndFilter();

        recyclerView = view.findViewById(R.id.recyclerView);
        lyt_notfound = view.findViewById(R.id.lyt_notfound);

        //check for internet connectivity
        if (Utils.getInstance().isOnline(getActivity())) {
            //yes internet is available
            noConnectionLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            //get all cuisines
            getAllCuisines(0 , 10);
        } else {
            //no internet is available, show the layout asking for connection
            content.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            noConnectionLayout.setVisibility(View.VISIBLE);
        }

        // The scroll listener below relies on these starting values: loading true with
        // previousTotal 0 means the first page to arrive, with any count above 0, is treated as
        // the answer to a request.
        previousTotal = 0;
        loading = true;
        visibleThreshold = 4;

        if (getActivity() != null) {
            // A GridLayoutManager is a LinearLayoutManager, so the field can hold it and the
            // scroll listener can still call findFirstVisibleItemPosition; the span count comes
            // from Tools for the current screen.
            mLayoutManager = new GridLayoutManager(getActivity(), Tools.getGridSpanCount(getActivity()));
        }
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.hasFixedSize();
        recyclerView.setHasFixedSize(true);

        //set up recyclerview
        addEndless();

        // A saved list replaces the empty one; the first page requested above replaces whatever
        // list allRecipes holds when it answers.
        if (savedInstanceState != null) {
            allRecipes = savedInstanceState.getParcelableArrayList(STATE_ALL_ITEMS);
        }

        refreshExplore.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doRefresh();
            }
        });

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doRefresh();
            }
        });

        // Without arguments, or without the isSearch key, the fragment starts in normal browsing
        // mode.
        Bundle bundle = getArguments();
        isSearch = (bundle != null) && bundle.getBoolean("isSearch", false);

        // The walkthrough is shown only until it finishes or is cancelled once, as both listener
        // paths store the seen flag.
        if (!Utils.getInstance().hasSeenExploreTapTargets()) {
            showTapTargets();
        }

        return view;
    }

    /**
     * Walks the user through the sort button and then the filter button; neither target can be
     * dismissed by tapping outside, so the sequence ends only by finishing the steps or cancelling
     * it.
     */
    private void showTapTargets() {
        new TapTargetSequence(getActivity()).targets(
                TapTarget.forView(sortButton,
                        "Sort",
                        "Sort Food Items by price, newest and more")
                        .outerCircleColor(R.color.colorAccent)
                        .cancelable(false)
                        .transparentTarget(true),
                TapTarget.forView(filterButton,
                        "Filter",
                        "Filter Food Items by veg, non-veg and range.")
                        .outerCircleColor(R.color.colorAccent)
                        .targetRadius(60)
                        .cancelable(false)
                        .transparentTarget(true)
        ).listener(new TapTargetSequence.Listener() {

            @Override
            public void onSequenceFinish() {
                Utils.getInstance().setHasSeenExploreTapTargets(true);
            }

            @Override
            public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
            }

            @Override
            public void onSequenceCanceled(TapTarget lastTarget) {
                Utils.getInstance().setHasSeenExploreTapTargets(true);
            }
        }).start();
    }

    /**
     * Gives the sort and filter floating buttons their look and points them at the same dialogs as
     * the layout buttons, so both entry points behave alike.
     */
    private void initSortAndFilter() {
        sort.setColorNormalResId(R.color.colorPrimary);
        sort.setIcon(R.drawable.ic_sort);
        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });

        filter.setColorNormalResId(R.color.colorPrimary);
        filter.setIcon(R.drawable.ic_filter);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });
    }

    /**
     * Offers the sort options with the stored choice checked; picking one stores it, empties the
     * list and requests the first page with that choice, whose index maps in getAllCuisines to 1
     * popular, 2 high, 3 low and any other index, including 0, to new.
     */
    private void showSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Sort by");
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.sort_options), Utils.getInstance().getSortValue(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.getInstance().setSortValue(which);
                allRecipes.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                refreshExplore.setRefreshing(true);
                previousTotal = 0;
                loading = true;
                visibleThreshold = 4;

                getAllCuisines(0, which);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // Toggles the floating actions menu after the dialog opens, so opening the dialog from the
        // menu also folds the menu up.
        menuMultipleActions.toggle();
    }

    /**
     * Builds the filter dialog from the stored preferences and, on Apply, stores the new type
     * flags and price limit and reloads from offset 0 with the stored sort.
     */
    private void showFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        View container = inflater.inflate(R.layout.dialog_filter, null);
        builder.setView(container);
        final AppCompatTextView currentPriceText = container.findViewById(R.id.currentMaxPrice);
        final AppCompatCheckBox vegCheckbox = container.findViewById(R.id.vegCheckbox);
        final AppCompatCheckBox nonVegCheckbox = container.findViewById(R.id.nonvegCheckbox);
        final AppCompatSeekBar priceRange = container.findViewById(R.id.priceRange);
        // The bar's range is from 0 up to the highest price from the last response; its far end
        // stands for no price limit.
        priceRange.setMax(maxSeekbarPrice);
        priceRange.setProgress(maxSeekbarPrice);
        // The map is expected to hold the maxPrice, isVeg and isNonVeg keys; each value is unboxed
        // into an int, so a missing key would throw.
        HashMap<String, Integer> filterPrefs = Utils.getInstance().getFilterPrefs();
        currentMaxPrice = filterPrefs.get("maxPrice");
        // For example, with a highest price of 500 and a stored limit of 1, the text reads "500+"
        // and the thumb sits at the end; a stored limit of 200 reads "200" and puts the thumb at
        // 200.
        if (currentMaxPrice == 1) { // no price limit: show the highest price followed by +
            currentPriceText.setText(String.format(Locale.getDefault(), "%d+", maxSeekbarPrice));
            priceRange.setProgress(maxSeekbarPrice);
        } else {
            currentPriceText.setText(String.valueOf(currentMaxPrice));
            priceRange.setProgress(currentMaxPrice);
        }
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

        priceRange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // progress / 50 is integer division, so the value is cut down to the step below
                // before the round. For example, 149 becomes 100 and 150 stays 150. The far end
                // stays as it is, so the bar can always reach it.
                if (progress != seekBar.getMax()) {
                    progress = (Math.round(progress / 50)) * 50; // snap to steps of 50
                }
                seekBar.setProgress(progress);
                // Both dragging and the setProgress calls made while the dialog is built come
                // through here, so currentMaxPrice always matches the thumb position.
                currentMaxPrice = progress;
                if (priceRange.getMax() == progress) {
                    currentPriceText.setText(String.format(Locale.getDefault(), "%d+", maxSeekbarPrice));
                } else {
                    currentPriceText.setText(String.valueOf(currentMaxPrice));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // On Apply the thumb at its far end is stored as 1, the no-limit value, rather than the
        // highest price, so a later, higher highest price is not cut off.
        builder.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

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

                if (priceRange.getMax() == currentMaxPrice) {
                    Utils.getInstance().setFilerPrefs(isVeg, isNonVeg, 1);
                } else {
                    Utils.getInstance().setFilerPrefs(isVeg, isNonVeg, currentMaxPrice);
                }
                allRecipes.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                refreshExplore.setRefreshing(true);
                previousTotal = 0;
                loading = true;
                visibleThreshold = 4;
                // Unlike the sort dialog, this keeps the stored sort choice for the new first
                // page.
                getAllCuisines(0, Utils.getInstance().getSortValue());
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setTitle("Filter Menu");
        builder.create();
        builder.show();
        menuMultipleActions.toggle();
    }

    /**
     * Online, it empties the list, resets paging and reloads the first page with the stored sort;
     * offline, it hides the content, stops the spinner and shows the no-connection layout without
     * sending anything.
     */
    private void doRefresh() {
        refreshExplore.setRefreshing(true);
        if (Utils.getInstance().isOnline(getActivity())) {
            previousTotal = 0;
            loading = true;
            visibleThreshold = 4;
            allRecipes.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            getAllCuisines(0, Utils.getInstance().getSortValue());
            noConnectionLayout.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.GONE);
            refreshExplore.setRefreshing(false);
            noConnectionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the next page when the user scrolls near the end. For example, with 20 items, 8 on
     * screen and the first visible at position 9: 20 - 8 = 12 is at most 9 + 4 = 13, so a request
     * at offset 20 is made and loading blocks more requests until the count grows past 20.
     */
    private void addEndless() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                // A rise in the item count is taken as the answer to the last request; until then
                // no further page is requested, so one scroll gesture cannot fire the same offset
                // twice.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }

                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    getAllCuisines(totalItemCount , Utils.getInstance().getSortValue());
                    loading = true;
                }
            }
        });
    }

    /**
     * Called for each first page; a non-empty list gets a new adapter, while an empty list asks
     * for the first page again unless the last answer was known to be empty.
     */
    private void displayItems() {
        content.setVisibility(View.VISIBLE);
        if (allRecipes.size() <= 0) {
            if (!isEmpty) {
                exploreProgressBar.setVisibility(View.VISIBLE);
                getAllCuisines(0 , 10);
            }
        } else {
            // set up recyclerview
            setUpRecyclerView();
        }
    }

    /**
     * Creates a fresh adapter over allRecipes each time, so a first page replaces whatever the
     * grid showed; later pages reuse it and only notify inserts.
     */
    public void setUpRecyclerView() {
        // hide progressbar
        exploreProgressBar.setVisibility(View.GONE);

        mAdapter = new RecipeGridAdapter(getActivity(), allRecipes);
        mAdapter.setHasStableIds(true);
        recyclerView.setAdapter(mAdapter);

        // A tap logs an event and opens the recipe details with the tapped item's image view,
        // which the details screen receives along with the recipe; the host activity must be an
        // ActivityMain for the cast to succeed.
        mAdapter.setOnItemClickListener(new RecipeGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Recipe obj, int position) {
                Answers.getInstance().logCustom(new CustomEvent("Navigated From Explore"));
                ActivityRecipeDetails.navigate((ActivityMain) getActivity(), view.findViewById(R.id.image), obj);
            }
        });
    }

    /**
     * Sends one getMenu request for the page starting at offset, with the given sort index and the
     * filters and search text in effect now. The response is read on OkHttp's background thread;
     * every view change is posted to the UI thread and skipped when the fragment has no activity.
     */
    private void getAllCuisines(int offset , int sort_by) {
        if (Utils.getInstance().isOnline(getActivity())) {
            // hide sort and filter buttons while loading
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sortButton.setVisibility(View.GONE);
                        filterButton.setVisibility(View.GONE);
                    }
                });
            }

            String max_price;
            HashMap<String, Integer> filterPrefs = Utils.getInstance().getFilterPrefs();
            isVeg = filterPrefs.get("isVeg");
            isNonVeg = filterPrefs.get("isNonVeg");
            currentMaxPrice = filterPrefs.get("maxPrice");
            // A stored limit of 1 means no price limit and is sent as max_price "0"; any other
            // value is sent as it is, for example 300 as "300".
            if (currentMaxPrice == 1) {
                max_price = "0";
            } else {
                max_price = String.valueOf(currentMaxPrice);
            }
            String Non_veg_or_Veg;
            // Maps the two checkboxes to menu_type: veg only gives "0", non-veg only gives "1",
            // and both checked gives "2", the same as nothing checked.
            if (isVeg == 1) {
                if (isNonVeg == 1) {
                    Non_veg_or_Veg = "2";
                } else {
                    Non_veg_or_Veg = "0";
                }
            } else if (isNonVeg == 1) {
                Non_veg_or_Veg = "1";
            } else {
                Non_veg_or_Veg = "2"; // nothing selected: no type filter
            }
            String sort;
            // Sort indexes 1 to 3 follow the order of the sort dialog's options after the first;
            // any other value, such as 0 or 10, sends "new".
            switch (sort_by) {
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
                    break;
            }

            RequestBody requestBody = new FormEncodingBuilder()
                    .add("offset", String.valueOf(offset))
                    .add("sort", sort)
                    .add("search", searchString)
                    .add("max_price", max_price)
                    .add("menu_type" , Non_veg_or_Veg)
                    .build();

            Request getMenuRequest = new Request.Builder()
                    .url(API_URL + "getMenu")
                    .post(requestBody)
                    .tag(API_URL + "getMenu")
                    .build();

            // The callback runs off the main thread, so shared fields such as allRecipes are not
            // changed here but inside the Runnables posted to the UI thread.
            client.newCall(getMenuRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    e.printStackTrace();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //show error layout
                                content.setVisibility(View.GONE);
                                refreshExplore.setRefreshing(false);
                                errorLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // A non-success status closes the body without reading it and shows the error
                    // layout; the sort and filter buttons stay hidden until a later page loads.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //show error layout
                                    content.setVisibility(View.GONE);
                                    refreshExplore.setRefreshing(false);
                                    errorLayout.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                    if (response.isSuccessful()) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                errorLayout.setVisibility(View.GONE);
                                lyt_notfound.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                        String res = response.body().string();

                        // refresh it: the list is cleared on the UI thread, with the new page, as it
                        // is for any first page
                        final boolean refresh = refreshExplore.isRefreshing();

                        try {
                            JSONObject jsonObj = new JSONObject(res);
                            // Each response updates the highest price, so the next filter dialog's
                            // bar matches the current results.
                            maxSeekbarPrice = jsonObj.getInt("max_price");
                            final JSONArray data = jsonObj.getJSONArray("menuData");
                            // The page is parsed here and joins allRecipes only on the UI thread.
                            final List<Recipe> page = new ArrayList<>();

                            // An empty page counts as "no results" only for a refresh or when
                            // nothing is loaded yet; an empty later page leaves the grid as it is.
                            // This Runnable is posted before the one below, so isEmpty is already
                            // true when displayItems runs for the same empty first page and no
                            // repeat request is made.
                            if (data != null && data.length() == 0 && (refresh || allRecipes.size() == 0)) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            isEmpty = true;
                                            recyclerView.setVisibility(View.GONE);
                                            refreshExplore.setRefreshing(false);
                                            exploreProgressBar.setVisibility(View.GONE);
                                            lyt_notfound.setVisibility(View.VISIBLE);
                                            sortFilterLayout.bringToFront();
                                        }
                                    });
                                }
                            }

                            // The page is still handed to the UI thread when empty, so the buttons
                            // come back, the spinner stops and a first page clears the old list.
                            if (data != null) {
                                for (int i = 0; i < data.length(); i++) {
                                    Recipe recipe = new Recipe();
                                    JSONObject object = data.getJSONObject(i);
                                    List<String> photos = new ArrayList<>();

                                    // Photos are optional; every other field is required, and a
                                    // missing one throws JSONException, which drops the whole
                                    // page.
                                    if (object.has("menu_photo")) {
                                        JSONArray menuPhotosArray = object.getJSONArray("menu_photo");
                                        for (int j = 0; j < menuPhotosArray.length(); j++) {
                                            photos.add(menuPhotosArray.getString(j));
                                        }
                                        recipe.setPhoto(photos);
                                    }

                                    recipe.setId(object.getInt("menu_id"));
                                    recipe.setName(object.getString("menu_name"));
                                    recipe.setCategoryId(object.getInt("menu_category_id"));
                                    recipe.setPrice(object.getDouble("menu_price"));
                                    recipe.setDescription(object.getString("menu_description"));
                                    recipe.setQuantity(object.getInt("stock_qty"));
                                    recipe.setMinimumQuantity(object.getInt("minimum_qty"));
                                    recipe.setIsNonVeg(object.getInt("veg_or_nonveg"));
                                    recipe.setType(object.getString("menu_type"));
                                    page.add(recipe);
                                }


                                // All list changes happen here on the UI thread, so the adapter
                                // never sees allRecipes change between its notify calls.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            filterButton.setVisibility(View.VISIBLE);
                                            sortButton.setVisibility(View.VISIBLE);
                                            if (refreshExplore != null) {
                                                refreshExplore.setRefreshing(false);
                                            }
                                            // A first page or a refresh replaces the list, which
                                            // also drops a list restored from saved state; later
                                            // pages are appended.
                                            if (refresh || offset == 0) {
                                                allRecipes.clear();
                                            }
                                            allRecipes.addAll(page);
                                            // For example, a second page of 10 that brings the
                                            // list to 20 notifies an insert of 10 items starting
                                            // at position 10, while a first page goes through
                                            // displayItems and gets a new adapter.
                                            if (offset == 0) {
                                                displayItems();
                                            } else {
                                                try {
                                                    // the new page was appended at the end of the list
                                                    mAdapter.notifyItemRangeInserted(allRecipes.size() - data.length(), data.length());
                                                }catch (IndexOutOfBoundsException exception){
                                                    exception.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            // Offline, no request is sent; the error layout is hidden so only the no-connection
            // layout shows.
            content.setVisibility(View.GONE);
            refreshExplore.setRefreshing(false);
            errorLayout.setVisibility(View.GONE);
            noConnectionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up the cart badge and the search widget. Submitting text or picking a suggestion starts
     * a new search from offset 0, closing the search clears the text and reloads the full menu,
     * and opening it hides the other menu items.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_explore, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final MenuItem cart = menu.findItem(R.id.action_cart);

        // The cart item uses a custom action view, so its clicks are routed through
        // onOptionsItemSelected to open the cart the same way a menu tap would.
        final View notificationView = cart.getActionView();
        textCartItemCount = notificationView.findViewById(R.id.cart_badge);
        setupBadge(Utils.getInstance().getCartCount());
        notificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(cart);
            }
        });


        if (isSearch) {
            onOptionsItemSelected(searchItem);
        }

        searchView = (SearchView) searchItem.getActionView();
        mSearchAutoComplete = searchView.findViewById(R.id.search_src_text);
        // expand the widget
        searchView.setIconified(false);
        // set the hint for the widget
        searchView.setQueryHint("Search food...");
        // set the suggestions adapter
        if (getActivity() != null) {
            // Recreates the list if it is null so the adapter always has a list to hold; the same
            // list object is given to the adapter.
            if (searchSuggestions == null) {
                searchSuggestions = new ArrayList<>();
            }
            suggetionsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                    searchSuggestions);
        }
        mSearchAutoComplete.setAdapter(suggetionsAdapter);
        mSearchAutoComplete.setDropDownBackgroundResource(R.color.grey_bg);
        mSearchAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen suggestion becomes the search text and starts a fresh search from
                // offset 0. The position is in the adapter's filtered list, which the drop-down
                // shows.
                String query = suggetionsAdapter.getItem(position).trim();
                mSearchAutoComplete.setText(query);
                searchString = query;
                allRecipes.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                refreshExplore.setRefreshing(true);
                previousTotal = 0;
                loading = true;
                visibleThreshold = 4;

                getAllCuisines(0, Utils.getInstance().getSortValue());
                hideKeyboard();
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // The submitted text replaces the search term as it is, without trimming, unlike a
                // picked suggestion.
                searchString = query;
                allRecipes.clear();
                mSearchAutoComplete.dismissDropDown();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                refreshExplore.setRefreshing(true);
                previousTotal = 0;
                loading = true;
                visibleThreshold = 4;
                getAllCuisines(0, Utils.getInstance().getSortValue());
                hideKeyboard();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Suggestions are fetched only for text longer than two characters after trimming,
                // for example "piz" but not "pi"; returning false leaves the default text handling
                // to the SearchView.
                if (newText.trim().length() > 2) {
                    getSuggestions(newText);
                }
                return false;
            }
        });
        // Opening the search widget hides every other menu item so the search field has the room.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setItemsVisibility(menu , searchItem , false);
            }
        });
        // Closing the search clears isEmpty as well, so an earlier empty result does not stop
        // displayItems from loading the full menu; returning false lets the SearchView carry out
        // its own close handling.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                setItemsVisibility(menu, searchItem, true);
                searchString = "";
                allRecipes.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                isEmpty = false;
                refreshExplore.setRefreshing(true);
                previousTotal = 0;
                loading = true;
                visibleThreshold = 4;
                lyt_notfound.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                getAllCuisines(0, Utils.getInstance().getSortValue());
                return false;
            }
        });
        // Outside search mode the widget starts collapsed; in search mode it stays open without
        // focus and the other menu items stay hidden.
        if (!isSearch) {
            searchView.onActionViewCollapsed();
        }else {
                searchView.clearFocus();
                setItemsVisibility(menu, searchItem, false);
            }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Asks predictive_search for suggestions matching the typed text. Failures and non-success
     * responses are ignored, and a response whose error flag is true leaves the current
     * suggestions as they are.
     */
    private void getSuggestions(String newText) {

        RequestBody requestBody = new FormEncodingBuilder()
                .add("search", newText)
                .build();

        Request getSearchResultsRequest = new Request.Builder()
                .url(API_URL + "predictive_search")
                .post(requestBody)
                .build();

        client.newCall(getSearchResultsRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    String res = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        // The error flag must be present; without it getBoolean throws and the
                        // response is dropped in the catch below.
                        boolean error = jsonObject.getBoolean("error");
                        if (!error) {
                            JSONArray searchResults = jsonObject.getJSONArray("search_results");

                            if (allSuggestions != null) {
                                allSuggestions.clear();
                            }
                            if (searchSuggestions != null) {
                                searchSuggestions.clear();
                            }

                            // Gson turns the search_results array into SearchSuggestion objects;
                            // only each item's result string reaches the drop-down, and null items
                            // are skipped.
                            allSuggestions = new ArrayList<>(Arrays.asList(gson
                                    .fromJson(searchResults.toString()
                                            , SearchSuggestion[].class)));

                            for (SearchSuggestion suggestion : allSuggestions) {
                                if (suggestion != null && searchSuggestions != null) {
                                    searchSuggestions.add(suggestion.getResult());
                                }
                            }

                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (suggetionsAdapter != null) {
                                            suggetionsAdapter.clear();
                                            suggetionsAdapter.addAll(searchSuggestions);
                                            suggetionsAdapter.notifyDataSetChanged();
                                            // Running the filter with the current text makes the
                                            // drop-down show the new list at once, matched against
                                            // what is typed.
                                            suggetionsAdapter.getFilter()
                                                    .filter(mSearchAutoComplete.getText(), null);
                                        }
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Hides the soft keyboard using the focused view's window; when nothing has focus it does
     * nothing.
     */
    private void hideKeyboard() {
        if (getActivity() != null) {
            // Check if no view has focus:
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Hides the badge for a count of 0 and otherwise shows the count capped at 99, so 150 items
     * show "99"; before the menu is created there is no badge view and nothing happens.
     */
    private void setupBadge(int count) {
        if (textCartItemCount != null) {
            if (count == 0) {
                if (textCartItemCount.getVisibility() != View.GONE) {
                    textCartItemCount.setVisibility(View.GONE);
                }
            } else {

                textCartItemCount.setText(String.valueOf(Math.min(count , 99)));
                if (textCartItemCount.getVisibility() != View.VISIBLE) {
                    textCartItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Opens the cart or notifications screen for their item ids; every item, handled or not, is
     * still passed to the superclass handler, whose answer is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_cart) {
            startActivity( new Intent(getActivity() , ActivityCart.class));
        } else if (item.getItemId() == R.id.action_notification) {
            startActivity(new Intent(getActivity() , ActivityNotifications.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows or hides every menu item except the given one, compared by object identity, so the
     * search item stays visible either way.
     */
    private void setItemsVisibility(Menu menu, MenuItem exception, boolean visible) {
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            if (item != exception) {
                item.setVisible(visible);
            }
        }
    }

    /**
     * Saves the loaded recipes so a rebuilt view can show them until the first new page replaces
     * them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(STATE_ALL_ITEMS, allRecipes);
        super.onSaveInstanceState(outState);
    }

    /**
     * The first floating button leads to the login screen when no user is logged in and to the
     * categories screen otherwise; it is set once, when the view is created.
     */
    private void initFab() {
        if (!Utils.getInstance().isLoggedIn()) {
            login.setTitle("Log-in");
            login.setIcon(R.drawable.ic_fab_login);
            login.setColorNormalResId(R.color.colorPrimary);
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity() , ActivityLogin.class));
                    menuMultipleActions.collapse();
                    menuMultipleActions.collapseImmediately();
                }
            });
        } else {
            login.setTitle("Categories");
            login.setIcon(R.drawable.ic_nav_category_white);
            login.setColorNormalResId(R.color.colorPrimary);
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching screens goes through the host activity, which must be an
                    // ActivityMain for the cast to succeed.
                    if ( getActivity() != null) {
                        ((ActivityMain) getActivity()).displayFragment(R.id.nav_category , "Categories");
                    }
                    menuMultipleActions.collapse();
                    menuMultipleActions.collapseImmediately();
                }
            });
        }
    }

    /**
     * Resets the stored filters and sort whenever the view goes away, so the next view starts from
     * the defaults.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Utils.getInstance().resetFiltersAndSort();
    }

    /**
     * Resets again when the fragment itself is destroyed, which may happen without a new view ever
     * being created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.getInstance().resetFiltersAndSort();
    }

    /**
     * Refreshes the badge each time the fragment comes back, so items added to the cart on another
     * screen are counted.
     */
    @Override
    public void onResume() {
        setupBadge(Utils.getInstance().getCartCount());
        super.onResume();
    }
}
