package com.sdk.hummingbirdfood.delivery.data;

import android.app.Activity;

import com.sdk.hummingbirdfood.delivery.constants.Constants;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts form fields to one API call and hands the answer to the UI thread. A failed request, a
 * status that is not 2xx, an answer that does not parse and an answer with "error" true all end
 * in onFailure.
 */
public class Api implements Constants {

    private static final OkHttpClient client = new OkHttpClient();

    public interface Listener {
        void onAnswer(JSONObject answer) throws JSONException;

        void onFailure();
    }

    /**
     * fields are name and value pairs: "customer_id", id, ...
     */
    public static void post(final Activity activity, String name, final Listener listener, String... fields) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder()
                .url(API_URL + name)
                .post(form.build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                deliver(null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                deliver(response.isSuccessful() ? response.body().string() : null);
            }

            private void deliver(final String body) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject answer = body == null ? null : new JSONObject(body);
                            if (answer == null || answer.optBoolean("error", false)) {
                                listener.onFailure();
                            } else {
                                listener.onAnswer(answer);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailure();
                        }
                    }
                });
            }
        });
    }
}
