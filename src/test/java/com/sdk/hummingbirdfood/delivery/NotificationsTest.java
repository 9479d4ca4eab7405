/*
 * Checks the notifications screen against the test server. rows reads the list's texts only once
 * every adapter row has a child view. lastCustomer reads customer_id from the final
 * get_notifications request in the server's record. Logged out, the request has an empty customer
 * id and two rows come back; logged in, the customer's own rows join them, newest first. Offline,
 * no request goes out and a message shows; with the server down, an error message shows.
 */
package com.sdk.hummingbirdfood.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class NotificationsTest extends AppTest {

    private static List<String> rows(ActivityNotifications activity) {
        ListView list = activity.findViewById(R.id.notificationsList);
        // Requiring child count to equal adapter count makes texts see every row, e.g. all four
        // after login, not just the first ones laid out.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
        return texts(list);
    }

    private static String lastCustomer() {
        List<Map<String, String>> sent = server.requests("get_notifications");
        // Takes the final entry of the list that server.requests returns.
        return sent.get(sent.size() - 1).get("customer_id");
    }

    @Test
    public void listsEveryoneNotificationsPlusCustomerOnesNewestFirst() {
        List<String> rows = rows(start(ActivityNotifications.class, null));
        assertEquals(2, rows.size());
        assertTrue(rows.get(1).startsWith("Welcome!"));
        // Logged out, the request carries an empty customer id, and Welcome! is the second of the
        // two rows.
        assertEquals("", lastCustomer());

        logIn("jane@example.com");
        ActivityNotifications activity = start(ActivityNotifications.class, null);
        // Rows are title, body and time joined by newlines, sorted by time descending: 11-27,
        // 11-26, 11-20, then 10-01.
        assertEquals(Arrays.asList(
                "Weekend offer\nFree delivery on orders above 500 this weekend.\n2026-11-27 10:00",
                "Order on its way\nYour order 1012 is out for delivery.\n2026-11-26 21:40",
                "Order delivered\nYour order 1011 was delivered.\n2026-11-20 14:05",
                "Welcome!\nOrder from three restaurants near you.\n2026-10-01 09:00"), rows(activity));
        assertEquals("jane@example.com", lastCustomer());

        // The Up button must finish the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineAndServerErrorShowMessage() {
        // setNetwork returns the previous network, kept so it can be restored. The request count
        // is taken now, so the later equality proves nothing was sent while offline.
        NetworkInfo online = setNetwork(null);
        int sent = server.requests("get_notifications").size();
        TextView message = start(ActivityNotifications.class, null).findViewById(R.id.noNotifications);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("No internet connection.", message.getText().toString());
        assertEquals(sent, server.requests("get_notifications").size());

        setNetwork(online);
        server.setDown(true);
        // The finally block brings the server back up even if an assertion fails, so later tests
        // see it running.
        try {
            TextView error = start(ActivityNotifications.class, null).findViewById(R.id.noNotifications);
            // Unlike the offline message, which is set by the time start returns, the server error
            // text is awaited.
            waitFor(() -> error.getVisibility() == View.VISIBLE);
            assertEquals("Some error occurred. Please try again.", error.getText().toString());
        } finally {
            server.setDown(false);
        }
    }
}
