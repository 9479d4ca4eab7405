package com.sdk.hummingbirdfood.delivery;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sdk.hummingbirdfood.delivery.data.Api;
import com.sdk.hummingbirdfood.delivery.data.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The notifications for everyone, plus the customer's own when logged in, newest first.
 */
public class ActivityNotifications extends AppCompatActivity {

    private TextView noNotifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Notifications");
        final ListView notificationsList = findViewById(R.id.notificationsList);
        noNotifications = findViewById(R.id.noNotifications);

        if (!Utils.getInstance().isOnline(this)) {
            noNotifications.setText("No internet connection.");
            noNotifications.setVisibility(View.VISIBLE);
            return;
        }
        String customerId = Utils.getInstance().isLoggedIn() ? Utils.getInstance().getId() : "";
        Api.post(this, "get_notifications", new Api.Listener() {
            @Override
            public void onAnswer(JSONObject answer) throws JSONException {
                JSONArray array = answer.getJSONArray("notifications");
                List<String> rows = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    rows.add(object.getString("title") + "\n" + object.getString("message") + "\n" + object.getString("date_added"));
                }
                notificationsList.setAdapter(new ArrayAdapter<>(ActivityNotifications.this, android.R.layout.simple_list_item_1, rows));
                noNotifications.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure() {
                noNotifications.setText("Some error occurred. Please try again.");
                noNotifications.setVisibility(View.VISIBLE);
            }
        }, "customer_id", customerId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
