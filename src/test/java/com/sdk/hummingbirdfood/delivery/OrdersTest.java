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

import org.junit.Test;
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

    @Test
    public void ordersShowFirstPageThenNextOnScrollAndRefresh() {
        logIn("jane@example.com");
        ActivityMain main = start(ActivityMain.class, null);
        long firstPages = janePages("0");
        long nextPages = janePages("10");
        select(main, R.id.nav_orders);
        RecyclerView list = main.findViewById(R.id.ordersRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
        assertEquals(firstPages + 1, janePages("0"));
        assertEquals("[Order #, 1013, 2026-11-30 19:05, Preparing, The kitchen is preparing your order., "
                + "\n • 1 x Mutton Rogan Josh (Spice Route) 450.00\n • 2 x Egg Curry (Green Oven) 260.00\n, "
                + "Total: , 710.0]", texts(list.getChildAt(0)).toString());

        list.scrollToPosition(9);
        list.scrollBy(0, 100);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals(nextPages + 1, janePages("10"));

        SwipeRefreshLayout refresh = main.findViewById(R.id.refreshOrders);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        waitFor(() -> janePages("0") == firstPages + 2 && list.getAdapter().getItemCount() >= 10);
        waitFor(() -> true);
        assertEquals(10, list.getAdapter().getItemCount());
        assertFalse(refresh.isRefreshing());

        main.onBackPressed();
        waitFor(() -> main.findViewById(R.id.ordersRecyclerView) == null);
        assertTrue(profileText(main).contains("Jane Doe"));
    }

    @Test
    public void noOrdersLayoutForCustomerWithNoneAndWhenOffline() {
        logIn("sam@example.com");
        ActivityMain main = start(ActivityMain.class, null);
        select(main, R.id.nav_orders);
        waitForNoOrders(main);

        setNetwork(null);
        int sent = server.requests("get_orders").size();
        select(main, R.id.nav_orders);
        waitForNoOrders(main);
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.requests("get_orders").size());
    }

    @Test
    public void addressesListAndAddOneRefusingEmptyLine() {
        logIn("jane@example.com");
        ActivityMain main = start(ActivityMain.class, null);
        select(main, R.id.nav_profile);
        NetworkInfo online = setNetwork(null);
        main.findViewById(R.id.editAddresses).performClick();
        waitFor(() -> "No internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(main.findViewById(R.id.addressesList));
        setNetwork(online);

        main.findViewById(R.id.editAddresses).performClick();
        waitFor(() -> profileText(main).contains("12 Park Street, Flat 4, 560001"));
        int added = server.requests("add_address").size();
        EditText address = main.findViewById(R.id.newAddress);
        address.setText("  ");
        main.findViewById(R.id.btnAddAddress).performClick();
        assertNotNull(address.getError());
        assertEquals(added, server.requests("add_address").size());

        address.setText("7 Lake Road");
        ((EditText) main.findViewById(R.id.newPostcode)).setText("560002");
        main.findViewById(R.id.btnAddAddress).performClick();
        waitFor(() -> profileText(main).contains("7 Lake Road, 560002"));
        assertTrue(profileText(main).contains("12 Park Street, Flat 4, 560001"));
        assertEquals("jane@example.com", server.requests("add_address").get(added).get("customer_id"));
    }
}
