/*
 * Exercises the paged order list and the address editor reached from the profile. janePages counts
 * recorded get_orders requests for jane at one offset. Each test reads that count before acting
 * and checks the difference, so requests from earlier steps do not matter. Here the first page
 * holds 10 orders at offset 0; offset 10 brings 3 more, for 13; a further scroll asks for offset
 * 13. swipe imitates pull-to-refresh, and openOrders waits until the first page is laid out.
 */
package com.sdk.hummingbirdfood.delivery;

import static com.sdk.hummingbirdfood.delivery.AccountTest.profileText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.sdk.hummingbirdfood.delivery.adapter.MyOrdersRecyclerViewAdapter;
import com.sdk.hummingbirdfood.delivery.model.Order;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class OrdersTest extends AppTest {

    private static long janePages(String offset) {
        return server.requests("get_orders").stream().filter(f -> "jane@example.com".equals(f.get("customer_id"))
                && offset.equals(f.get("offset"))).count();
    }

    private static void waitForNoOrders(ActivityMain main) {
        waitFor(() -> profileText(main).contains("No orders found"));
    }

    /** Pulls to refresh as a swipe does: the spinner shows, then the listener runs. */
    private static void swipe(SwipeRefreshLayout refresh) {
        refresh.setRefreshing(true);
        // setRefreshing(true) alone does not call the listener, so it is read from the private
        // mListener field of SwipeRefreshLayout; this helper depends on that field name.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        waitFor(() -> true);
    }

    private static RecyclerView openOrders(ActivityMain main) {
        select(main, R.id.nav_orders);
        RecyclerView list = main.findViewById(R.id.ordersRecyclerView);
        // Child count above 0 makes sure rows are laid out, so getChildAt(0) in the tests returns
        // a row.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
        return list;
    }

    private static void scrollToEnd(RecyclerView list) {
        // Jumps to the last row, then scrolls a further 100 pixels; the tests rely on this to
        // request the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.scrollBy(0, 100);
    }

    @Test
    public void ordersShowFirstPageThenNextOnScrollAndRefresh() {
        logIn("jane@example.com");
        ActivityMain main = start(ActivityMain.class, null);
        // Counts are taken before the orders screen opens, so the later checks measure only its
        // requests.
        long firstPages = janePages("0");
        long nextPages = janePages("10");
        RecyclerView list = openOrders(main);
        assertEquals(firstPages + 1, janePages("0"));
        // The first row is the newest order, 1013: 450.00 plus 260.00 for two Egg Curry gives the
        // total 710.0.
        assertEquals("[Order #, 1013, 2026-11-30 19:05, Preparing, The kitchen is preparing your order., "
                + "\n • 1 x Mutton Rogan Josh (Spice Route) 450.00\n • 2 x Egg Curry (Green Oven) 260.00\n, "
                + "Total: , 710.0]", texts(list.getChildAt(0)).toString());
        // A one-element array lets the lambda store the clicked order.
        Order[] touched = new Order[1];
        ((MyOrdersRecyclerViewAdapter) list.getAdapter()).setOnItemTouchListener(order -> touched[0] = order);
        list.getChildAt(0).performClick();
        assertEquals("1013", touched[0].getOrderId());

        scrollToEnd(list);
        // 10 first-page orders plus the 3 from offset 10 give 13.
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals(nextPages + 1, janePages("10"));

        SwipeRefreshLayout refresh = main.findViewById(R.id.refreshOrders);
        swipe(refresh);
        // Refresh must ask for offset 0 again and shrink the list from 13 back to 10, dropping the
        // loaded second page.
        waitFor(() -> janePages("0") == firstPages + 2 && list.getAdapter().getItemCount() >= 10);
        waitFor(() -> true);
        assertEquals(10, list.getAdapter().getItemCount());
        assertFalse(refresh.isRefreshing());

        // Back leaves the orders list and shows the profile again, with the customer's name.
        main.onBackPressed();
        waitFor(() -> main.findViewById(R.id.ordersRecyclerView) == null);
        assertTrue(profileText(main).contains("Jane Doe"));
    }

    @Test
    public void aServerErrorStopsTheSpinnerAndScrollingAsksAgain() {
        logIn("jane@example.com");
        ActivityMain main = start(ActivityMain.class, null);
        RecyclerView list = openOrders(main);
        SwipeRefreshLayout refresh = main.findViewById(R.id.refreshOrders);
        long nextPages = janePages("10");
        server.setDown(true);
        try {
            scrollToEnd(list);
            // With the server down, the offset-10 request still counts once, and the spinner must
            // stop after it fails.
            waitFor(() -> janePages("10") == nextPages + 1 && !refresh.isRefreshing());
        } finally {
            server.setDown(false);
        }
        // Scrolling again after the failure must retry offset 10, so the count rises by 2 in all
        // and the list reaches 13.
        list.scrollBy(0, -50);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals(nextPages + 2, janePages("10"));
    }

    @Test
    public void afterRotationTheFirstPageComesOnceAndPagingGoesOn() {
        logIn("jane@example.com");
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        RecyclerView list = openOrders(controller.get());
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        // All 13 orders are loaded; scrolling on asks for offset 13, and the spinner must stop
        // before the counts are taken.
        long lastPages = janePages("13");
        list.scrollBy(0, -50);
        waitFor(() -> janePages("13") == lastPages + 1);
        waitFor(() -> !((SwipeRefreshLayout) controller.get().findViewById(R.id.refreshOrders)).isRefreshing());
        long firstPages = janePages("0");
        long nextPages = janePages("10");
        controller.recreate();
        RecyclerView rotated = controller.get().findViewById(R.id.ordersRecyclerView);
        waitFor(() -> rotated.getAdapter().getItemCount() == 10 && rotated.getChildCount() > 0);
        scrollToEnd(rotated);
        waitFor(() -> rotated.getAdapter().getItemCount() == 13);
        // After recreate, offset 0 and offset 10 must each be asked once more, not twice, while
        // paging to 13 still works.
        assertEquals(firstPages + 1, janePages("0"));
        assertEquals(nextPages + 1, janePages("10"));
    }

    @Test
    public void noOrdersLayoutForCustomerWithNoneAndWhenOffline() {
        // This customer has no orders, so the no-orders layout shows.
        logIn("sam@example.com");
        ActivityMain main = start(ActivityMain.class, null);
        select(main, R.id.nav_orders);
        waitForNoOrders(main);

        setNetwork(null);
        int sent = server.requests("get_orders").size();
        select(main, R.id.nav_orders);
        waitForNoOrders(main);
        // Offline, reopening orders shows a toast and the no-orders layout, and sends no
        // get_orders request.
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.requests("get_orders").size());
    }

    @Test
    public void refreshOfflineStopsTheSpinnerAndOnlineReplacesTheNoOrdersLayout() {
        logIn("jane@example.com");
        ActivityMain main = start(ActivityMain.class, null);
        NetworkInfo online = setNetwork(null);
        select(main, R.id.nav_orders);
        waitForNoOrders(main);
        SwipeRefreshLayout refresh = main.findViewById(R.id.refreshOrders);
        swipe(refresh);
        // Offline, the spinner must stop at once; this is checked without waiting.
        assertFalse(refresh.isRefreshing());
        setNetwork(online);
        swipe(refresh);
        RecyclerView list = main.findViewById(R.id.ordersRecyclerView);
        // Back online, one swipe must load the first 10 orders and replace the no-orders layout.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertFalse(profileText(main).contains("No orders found"));
    }

    @Test
    public void addressesListAndAddOneRefusingEmptyLine() {
        logIn("jane@example.com");
        ActivityMain main = start(ActivityMain.class, null);
        select(main, R.id.nav_profile);
        NetworkInfo online = setNetwork(null);
        main.findViewById(R.id.editAddresses).performClick();
        waitFor(() -> "No internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        // Offline, the address list is never shown; only the toast appears.
        assertNull(main.findViewById(R.id.addressesList));
        setNetwork(online);

        main.findViewById(R.id.editAddresses).performClick();
        waitFor(() -> profileText(main).contains("12 Park Street, Flat 4, 560001"));
        int added = server.requests("add_address").size();
        EditText address = main.findViewById(R.id.newAddress);
        address.setText("  ");
        main.findViewById(R.id.btnAddAddress).performClick();
        // An address of only spaces is refused with an error on the field and no add_address
        // request.
        assertNotNull(address.getError());
        assertEquals(added, server.requests("add_address").size());

        address.setText("7 Lake Road");
        ((EditText) main.findViewById(R.id.newPostcode)).setText("560002");
        main.findViewById(R.id.btnAddAddress).performClick();
        waitFor(() -> profileText(main).contains("7 Lake Road, 560002"));
        assertTrue(profileText(main).contains("12 Park Street, Flat 4, 560001"));
        // Index added is the first add_address request made by this test, because added held the
        // count before it; it must carry jane's id.
        assertEquals("jane@example.com", server.requests("add_address").get(added).get("customer_id"));
    }
}
