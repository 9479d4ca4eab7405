/*
 * Drives the explore list of the main screen against the test server: paging, rotation, the sort
 * and filter dialogs, search with suggestions, the offline and server-error layouts, and the
 * first-visit hints. It also holds static helpers that CategoriesTest uses. These helpers turn on
 * the static field before: mark sets it to the current getMenu request count, tap marks and then
 * clicks, and sent reads fields of the request at index before. openExplore builds ActivityMain,
 * and shown binds activity and list to the fragment's views. shown must run again after a
 * recreate, because the old views belong to the destroyed activity.
 */
package com.sdk.hummingbirdfood.delivery;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.sdk.hummingbirdfood.delivery.data.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

public class ExploreTest extends AppTest {

    /**
     * Holds the getMenu request count at the last mark, which is also the index of the first
     * request sent after it. It is static so that CategoriesTest's calls to these helpers share
     * it.
     */
    static int before;
    private ActivityController<ActivityMain> controller;
    private ActivityMain activity;
    private RecyclerView list;

    /**
     * Starts the main screen with the isFromCart extra, the same flag the item screen's Add more
     * items sends. The fragment it shows holds the list these tests use, and that fragment's root
     * view is returned.
     */
    private View openExplore() {
        controller = Robolectric.buildActivity(ActivityMain.class, new Intent().putExtra("isFromCart", true)).setup();
        return shown();
    }

    /**
     * Re-reads the activity and list from the controller. A fragment must already be in
     * frame_content_profile, or getView is called on null.
     */
    private View shown() {
        activity = controller.get();
        View root = activity.getSupportFragmentManager().findFragmentById(R.id.frame_content_profile).getView();
        list = root.findViewById(R.id.recyclerView);
        return root;
    }

    /**
     * Returns the adapter's item ids in adapter order, including rows not laid out yet. The result
     * is empty while no adapter is set.
     */
    static List<Long> ids(RecyclerView list) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            ids.add(list.getAdapter().getItemId(i));
        }
        return ids;
    }

    /** The given fields of the first getMenu request sent since "before". */
    static String sent(String... keys) {
        // Joins the fields with spaces. For example, after a mark and a low-price sort,
        // sent("offset", "sort") gives "0 low". A request must exist at index before, or get
        // throws.
        String values = "";
        for (String key : keys) {
            values += " " + server.requests("getMenu").get(before).get(key);
        }
        return values.trim();
    }

    /**
     * Call this right before the action whose request sent should read.
     */
    static void mark() {
        before = server.requests("getMenu").size();
    }

    /**
     * Waits until the button is shown, marks so that the request from the dialog's choice is the
     * one sent reads, and returns the dialog the click opened.
     */
    static AlertDialog tap(View button) {
        waitFor(() -> button.getVisibility() == VISIBLE);
        mark();
        button.performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Waits for the toolbar menu to be inflated, because the search item is absent until then.
     */
    static SearchView searchView(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_search) != null);
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    /**
     * Takes the next started intent off the queue, so each call sees a later one. Returns the
     * short class name, such as ".ActivityCart".
     */
    static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void browsingLoadsTheNextPageNearTheEnd() {
        // Marked before opening, so exactly one getMenu request is expected for the first page.
        mark();
        openExplore();
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(Arrays.asList("New", "Red Velvet Cake", "420.0"), texts(list.getChildAt(0)));
        assertEquals(VISIBLE, list.getChildAt(1).findViewById(R.id.nonVegIcon).getVisibility());
        assertEquals(10, ids(list).size());
        assertEquals(before + 1, server.requests("getMenu").size());
        // The first page request has offset 0, sort new, menu_type 2 and max_price 0, with no
        // filter applied yet.
        assertEquals("0 new 2 0", sent("offset", "sort", "menu_type", "max_price"));
        // Steps past the first request so that sent reads the next-page request.
        before++;
        // Showing the tenth row, the last one loaded, makes the list ask for the page at offset
        // 10.
        list.scrollToPosition(9);
        waitFor(() -> ids(list).size() == 20);
        assertEquals("10", sent("offset"));
        list.getChildAt(0).performClick();
        assertEquals(".ActivityRecipeDetails", started(activity));
    }

    @Test
    public void aRotatedListShowsEachItemOnce() {
        openExplore();
        waitFor(() -> ids(list).size() == 10);
        List<Long> first = ids(list);
        mark();
        // Recreating the activity with a page already loaded must not add a second copy of it, and
        // shown rebinds to the new views.
        controller.recreate();
        shown();
        waitFor(() -> server.requests("getMenu").size() > before && !ids(list).isEmpty());
        assertEquals(first, ids(list));
    }

    @Test
    public void sortAndFilterReachTheServerAndChangeTheList() {
        View root = openExplore();
        String[] names = {"new", "popular", "high", "low"};
        long[] first = {28, 17, 20, 27};
        // Goes from "low" down to "new", so each pick differs from the order before it, starting
        // from the initial newest-first order, and the list ends newest first.
        for (int i = 3; i >= 0; i--) {
            tap(root.findViewById(R.id.sortButtonLayout)).getListView().performItemClick(null, i, i);
            long id = first[i];
            waitFor(() -> ids(list).size() == 10 && ids(list).get(0) == id);
            assertEquals("0 " + names[i], sent("offset", "sort"));
        }
        AlertDialog filter = tap(root.findViewById(R.id.filterButtonLayout));
        ((CheckBox) filter.findViewById(R.id.vegCheckbox)).setChecked(false);
        // The slider's maximum is 450 before any price cap is applied.
        assertEquals(450, ((SeekBar) filter.findViewById(R.id.priceRange)).getMax());
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ids(list).size() == 10 && ids(list).get(0) == 24); // the newest non-veg item
        // Non-veg only is sent as menu_type 1, and max_price stays 0.
        assertEquals("1 0", sent("menu_type", "max_price"));
        filter = tap(root.findViewById(R.id.filterButtonLayout));
        ((CheckBox) filter.findViewById(R.id.vegCheckbox)).setChecked(true);
        ((CheckBox) filter.findViewById(R.id.nonvegCheckbox)).setChecked(false);
        ((SeekBar) filter.findViewById(R.id.priceRange)).setProgress(220);
        // Slider progress 220 is sent as a cap of 200, as the next assertion checks, and veg only
        // is sent as menu_type 0.
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ids(list).size() == 10 && ids(list).get(0) == 15); // the newest veg item up to 200
        assertEquals("0 0 200", sent("offset", "menu_type", "max_price"));
        // The cap stays when the next filter changes only veg or non-veg, and the range stays whole.
        filter = tap(root.findViewById(R.id.filterButtonLayout));
        assertEquals(450, ((SeekBar) filter.findViewById(R.id.priceRange)).getMax());
        ((CheckBox) filter.findViewById(R.id.vegCheckbox)).setChecked(false);
        ((CheckBox) filter.findViewById(R.id.nonvegCheckbox)).setChecked(true);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Non-veg items up to 200 leave three items, newest first.
        waitFor(() -> ids(list).equals(Arrays.asList(24L, 12L, 10L)));
        assertEquals("1 200", sent("menu_type", "max_price"));
    }

    /**
     * A list shorter than the screen asks for the next page as it is laid out. Its empty answer
     * is awaited, the request count since "before" being given, so it cannot land on a later search.
     */
    private static void nextPageAnswered(View root, int requests) {
        waitFor(() -> server.requests("getMenu").size() == before + requests
                && root.findViewById(R.id.sortButtonLayout).getVisibility() == VISIBLE);
    }

    @Test
    public void searchShowsSuggestionsAndMatchingItems() {
        View root = openExplore();
        waitFor(() -> ids(list).size() == 10);
        SearchView search = searchView(activity);
        SearchView.SearchAutoComplete box = search.findViewById(R.id.search_src_text);
        ListAdapter suggestions = box.getAdapter();
        // Expands the search view before typing, so the query goes into the open box and its
        // suggestion adapter.
        search.findViewById(R.id.search_button).performClick();
        search.setQuery("cake", false);
        // Typing without submitting only fills the suggestions, and two names contain "cake".
        waitFor(() -> suggestions.getCount() == 2);
        assertEquals("Chocolate Lava Cake", suggestions.getItem(1));
        box.showDropDown();
        waitFor(() -> ShadowListPopupWindow.getLatestListPopupWindow().getListView().getChildCount() == 2);
        // Marked right before the suggestion is picked, so sent reads the search that the pick
        // starts.
        mark();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        waitFor(() -> ids(list).equals(Arrays.asList(30L)));
        assertEquals("Chocolate Lava Cake", sent("search"));
        // Two requests are expected since the mark: the search itself and the next-page request
        // that its one-row list makes.
        nextPageAnswered(root, 2);
        root.findViewById(R.id.filterButtonLayout).performClick();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar price = filter.findViewById(R.id.priceRange);
        // Moving to 100 first makes the jump to the maximum a change that the slider's listener
        // sees.
        price.setProgress(100);
        price.setProgress(price.getMax()); // the top price, 160, is no cap
        assertEquals("160+", ((TextView) filter.findViewById(R.id.currentMaxPrice)).getText().toString());
        // Dismissed without applying, so the searches that follow carry no price cap.
        filter.dismiss();
        search.setQuery("biryani", true);
        waitFor(() -> ids(list).equals(Arrays.asList(22L, 19L)));
        // Four requests are expected since the same mark: two for the suggestion search and two
        // for this one.
        nextPageAnswered(root, 4);
        search.setQuery("zzz", true);
        waitFor(() -> root.findViewById(R.id.lyt_notfound).getVisibility() == VISIBLE);
        search.findViewById(R.id.search_close_btn).performClick(); // clears the text
        search.findViewById(R.id.search_close_btn).performClick(); // closes the search
        waitFor(() -> ids(list).size() == 10);
        assertEquals(GONE, root.findViewById(R.id.lyt_notfound).getVisibility());
    }

    @Test
    public void offlineSendsNothingAndAServerErrorShowsTheErrorLayout() {
        NetworkInfo network = setNetwork(null);
        mark();
        View root = openExplore();
        root.findViewById(R.id.btnRefresh).performClick();
        // Idles without waiting on a condition, because no answer can arrive while offline. The
        // request count checked below must not grow.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VISIBLE, root.findViewById(R.id.noConnectionLayout).getVisibility());
        assertEquals(before, server.requests("getMenu").size());
        setNetwork(network);
        // The server is shared by the whole run, so finally brings it back even when the wait
        // fails.
        server.setDown(true);
        try {
            root.findViewById(R.id.btnRefresh).performClick();
            waitFor(() -> root.findViewById(R.id.errorLayout).getVisibility() == VISIBLE);
        } finally {
            server.setDown(false);
        }
    }

    /**
     * A shown hint sits as the decor view's last child, and null means no hint is shown.
     */
    private TapTargetView hint() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof TapTargetView ? (TapTargetView) last : null;
    }

    @Test
    public void tapTargetsShowOnTheFirstVisitOnly() {
        openExplore();
        // Sort's hint comes first, then Filter's. Each tap dismisses one hint, and the first tap
        // brings up the next.
        for (String title : new String[] {"Sort", "Filter"}) {
            assertTrue(hint().getText().toString().startsWith(title + "\n"));
            hint().performClick();
        }
        assertNull(hint());
        // The seen flag is stored, so a fresh ActivityMain must skip the hints.
        assertTrue(Utils.getInstance().hasSeenExploreTapTargets());
        openExplore();
        assertNull(hint());
    }
}
