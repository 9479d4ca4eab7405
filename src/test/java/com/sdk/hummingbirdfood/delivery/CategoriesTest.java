/*
 * Covers the category list on the main screen and the menu screens for one category or one
 * restaurant, reusing ExploreTest's static helpers. mark records how many getMenu requests the
 * test server has received. tap marks and then clicks. sent reads named fields of the first
 * request after that mark, so a mark or tap must come right before the action whose request is
 * being checked. The tests wait on list sizes or first ids rather than fixed delays, because pages
 * come from the server while the looper runs.
 */
package com.sdk.hummingbirdfood.delivery;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.sdk.hummingbirdfood.delivery.ExploreTest.ids;
import static com.sdk.hummingbirdfood.delivery.ExploreTest.mark;
import static com.sdk.hummingbirdfood.delivery.ExploreTest.searchView;
import static com.sdk.hummingbirdfood.delivery.ExploreTest.sent;
import static com.sdk.hummingbirdfood.delivery.ExploreTest.started;
import static com.sdk.hummingbirdfood.delivery.ExploreTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sdk.hummingbirdfood.delivery.model.Category;
import com.sdk.hummingbirdfood.delivery.model.Restaurant;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CategoriesTest extends AppTest {

    @Test
    public void categoriesAreListedFilteredByNameAndOpened() {
        ActivityMain activity = start(ActivityMain.class, null);
        activity.displayFragment(R.id.nav_category, "Categories");
        // Runs the main-looper work queued by displayFragment before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Four categories are expected. The name filter "ur" then keeps only Burgers and Curries,
        // each row showing its recipe count.
        waitFor(() -> list.getChildCount() == 4);
        assertEquals(Arrays.asList("Pizza", "8 Recipes"), texts(list.getChildAt(0)));
        searchView(activity).setQuery("ur", false);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("Burgers", "7 Recipes", "Curries", "9 Recipes"), texts(list));
        ((ViewGroup) list.getChildAt(1)).getChildAt(0).performClick();
        // peek leaves the intent queued, so started below can still take it. The extra read from
        // this same intent shows that the tapped row's Category is passed as a parcelable.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        assertEquals(".ActivityCategoryDetails", started(activity));
        assertEquals("Curries", ((Category) next.getParcelableExtra(ActivityCategoryDetails.EXTRA_OBJCT)).getName());
    }

    @Test
    public void categoryScreenListsItsItemsAndReloadsFromTheStart() {
        // Only id, name and description are set. The screen shows the name and description in its
        // app bar and sends the id as catID.
        Category curries = new Category();
        curries.setId(3);
        curries.setName("Curries");
        curries.setDescription("Curries, dals and biryanis");
        // Marked before the screen starts, so sent reads its first page request: catID 3 at offset
        // 0.
        mark();
        ActivityCategoryDetails activity = start(ActivityCategoryDetails.class, new Intent(
                RuntimeEnvironment.getApplication(), ActivityCategoryDetails.class)
                .putExtra(ActivityCategoryDetails.EXTRA_OBJCT, curries));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> ids(list).size() == 9);
        assertEquals("3 0", sent("catID", "offset"));
        assertTrue(texts(activity.findViewById(R.id.app_bar_layout)).containsAll(
                Arrays.asList("Curries", "Curries, dals and biryanis")));

        // List position 3 of the sort dialog is the order sent as "low", and the list reloads from
        // offset 0.
        tap(activity.findViewById(R.id.sortButtonLayout)).getListView().performItemClick(null, 3, 3);
        waitFor(() -> ids(list).size() == 9 && ids(list).get(0) == 24); // the cheapest curry
        assertEquals("3 0 low", sent("catID", "offset", "sort"));
        AlertDialog filter = tap(activity.findViewById(R.id.filterButtonLayout));
        ((CheckBox) filter.findViewById(R.id.nonvegCheckbox)).setChecked(false);
        // Applying with non-veg unchecked adds menu_type 0 and keeps the low sort. Four curries
        // remain, cheapest first.
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ids(list).equals(Arrays.asList(21L, 18L, 22L, 16L)));
        assertEquals("3 0 low 0", sent("catID", "offset", "sort", "menu_type"));

        SearchView search = searchView(activity);
        search.findViewById(R.id.search_button).performClick();
        // Marked after the search box is expanded, so the first request afterwards is the search
        // for "zzz".
        mark();
        search.setQuery("zzz", true);
        waitFor(() -> activity.findViewById(R.id.no_items_category_details).getVisibility() == VISIBLE);
        assertEquals("3 0 zzz", sent("catID", "offset", "search"));
        // The first close tap clears the query and the second closes the search, which must reload
        // the list without a search. Four items come back, so the veg-only filter is still in
        // force.
        search.findViewById(R.id.search_close_btn).performClick();
        search.findViewById(R.id.search_close_btn).performClick();
        waitFor(() -> ids(list).size() == 4);
        assertEquals(GONE, activity.findViewById(R.id.no_items_category_details).getVisibility());
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_cart).getActionView().performClick();
        assertEquals(".ActivityCart", started(activity));
        // Home in the toolbar finishes the screen rather than starting another one.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    /** Drags the filter's slider to its end, whose price is no multiple of 50, and applies it. */
    private static void filterToTheEnd(Activity activity, String top) {
        AlertDialog filter = tap(activity.findViewById(R.id.filterButtonLayout));
        SeekBar slider = filter.findViewById(R.id.priceRange);
        // Moving to 0 first makes the jump to the maximum a real change, so the slider's listener
        // runs even if the slider already sat at its end.
        slider.setProgress(0);
        slider.setProgress(slider.getMax());
        assertEquals(top + "+", ((TextView) filter.findViewById(R.id.currentMaxPrice)).getText().toString());
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // before here is the mark set by tap, so this waits for the request that the applied
        // filter sends.
        waitFor(() -> server.requests("getMenu").size() > ExploreTest.before);
        // The slider's end is sent as max_price 0, the same value as no cap, and the list restarts
        // at offset 0.
        assertEquals("0 0", sent("offset", "max_price"));
    }

    @Test
    public void theSlidersEndIsNoPriceLimitOnCategoryAndRestaurantScreens() {
        Category pizza = new Category();
        pizza.setId(1);
        pizza.setName("Pizza");
        filterToTheEnd(start(ActivityCategoryDetails.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityCategoryDetails.class).putExtra(ActivityCategoryDetails.EXTRA_OBJCT, pizza)), "380");
        // For Green Oven the restaurant screen's slider ends at 340, compared with 380 for the
        // pizza category.
        filterToTheEnd(greenOven(), "340");
    }

    /**
     * Opens the menu of restaurant 1 with only its id and name set.
     */
    private static ActivityRestaurantDetails greenOven() {
        Restaurant restaurant = new Restaurant();
        restaurant.setId(1);
        restaurant.setName("Green Oven");
        return start(ActivityRestaurantDetails.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityRestaurantDetails.class).putExtra(ActivityRestaurantDetails.EXTRA_OBJCT, restaurant));
    }

    @Test
    public void aPageOfTheOldOrderStillOnItsWayIsDroppedWhenTheOrderChanges() {
        ActivityRestaurantDetails activity = greenOven();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> ids(list).size() == 10);
        AlertDialog sort = tap(activity.findViewById(R.id.sortButtonLayout));
        list.scrollBy(0, 5000); // asks for the second page in the newest-first order
        // The order changes while the page requested for the old order is still on its way. That
        // page must not be appended to the new list.
        sort.getListView().performItemClick(null, 3, 3);
        waitFor(() -> ids(list).size() >= 10 && ids(list).get(0) == 9); // the cheapest
        list.scrollBy(0, 5000);
        waitFor(() -> ids(list).size() == 11);
        // Eleven ids, all distinct, show that each item of the menu appears once in the new order.
        assertEquals(11, new HashSet<>(ids(list)).size());
        assertEquals(6L, (long) ids(list).get(10)); // the dearest
    }
}
