/*
 * Shows the signed-in customer's orders in a RecyclerView and fetches them in pages from a POST
 * endpoint, adding each page as the user scrolls near the end of the list. onCreateView builds the
 * list and its listeners, then requests offset 0. The scroll listener and the swipe-refresh
 * listener both call getAllOrders, with the current item count or with zero. getAllOrders sends
 * the offset and customer id through OkHttp, parses the JSON on the callback thread, and passes
 * the page and every view change to the UI thread. The loading flag and previousTotal are shared
 * by the scroll listener, the refresh listener and the callbacks, so scrolling does not send a
 * second request while one is pending.
 */
package com.sdk.hummingbirdfood.delivery.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sdk.hummingbirdfood.delivery.R;
import com.sdk.hummingbirdfood.delivery.adapter.MyOrdersRecyclerViewAdapter;
import com.sdk.hummingbirdfood.delivery.constants.Constants;
import com.sdk.hummingbirdfood.delivery.data.Utils;
import com.sdk.hummingbirdfood.delivery.model.Order;
import com.sdk.hummingbirdfood.delivery.model.OrderItem;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment listing the customer's orders, loaded page by page while scrolling.
 */
public class OrdersFragment extends Fragment {

    /**
     * One client per fragment instance, reused by every getAllOrders call.
     */
    private final OkHttpClient client = new OkHttpClient();
    private View view;
    private Context context;
    private RecyclerView recyclerView;
    private MyOrdersRecyclerViewAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private List<Order> allOrders;
    /**
     * The scroll listener compares these values. With 20 rows loaded, 6 on screen and the first
     * visible at position 10, it checks 20 - 6 = 14 <= 10 + 4 = 14, which is true, so the next
     * page is requested. previousTotal is the item count at the moment paging was last re-armed.
     */
    private int visibleThreshold = 4, firstVisibleItem, visibleItemCount, totalItemCount, previousTotal = 0;
    /**
     * Starts true because onCreateView requests the first page straight away. It turns false once
     * the item count grows past previousTotal, or when a request fails.
     */
    private boolean loading = true;
    private RelativeLayout noOrdersLayout;
    private ProgressBar ordersProgressBar;
    private SwipeRefreshLayout refreshOrders;
    private boolean isEmpty;

    public OrdersFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_orders, container, false);
        context = view.getContext();

        // The instance is retained, but each onCreateView still creates a new allOrders list and
        // loads again from offset 0, with the paging state of a first load.
        setRetainInstance(true);
        allOrders = new ArrayList<>();
        previousTotal = 0;
        loading = true;

        ordersProgressBar = view.findViewById(R.id.ordersProgressBar);
        refreshOrders = view.findViewById(R.id.refreshOrders);
        recyclerView = view.findViewById(R.id.ordersRecyclerView);
        noOrdersLayout = view.findViewById(R.id.noOrdersLayout);
        noOrdersLayout.setVisibility(View.GONE);
        mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);

        // The adapter is built over allOrders. Later pages are added to this same list and
        // followed by notifyDataSetChanged.
        mAdapter = new MyOrdersRecyclerViewAdapter(allOrders);
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //get loaded items
                visibleItemCount = mLayoutManager.getChildCount();

                //get total loaded items
                totalItemCount = mLayoutManager.getItemCount();

                //get first visible item position
                firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                // Paging is re-armed when rows were actually added, or by a failed request. If a
                // page comes back empty, the count never grows, loading stays true, and scrolling
                // sends no more requests until a swipe refresh.
                if (loading) {
                    // Example: previousTotal is 0 and a first page of 10 orders arrives. The count
                    // becomes 10, which is greater than 0, so loading turns false and
                    // previousTotal becomes 10.
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // The offset passed is totalItemCount, so the next request starts right after the
                // rows already shown.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    // End has been reached
                    if (!isEmpty) {
                        getAllOrders(totalItemCount);
                        // Only the call is enqueued before this line. Any callback's UI work is
                        // posted to the main thread and runs after this listener returns, so a
                        // failure's loading = false is not overwritten here.
                        loading = true;
                    }
                }
            }
        });

        refreshOrders.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // initiate refresh
                totalItemCount = 0;
                // Resetting previousTotal to 0 means the first non-empty page after the refresh
                // re-arms paging again.
                previousTotal = 0;
                loading = true;
                // The list is cleared and notified before the reload, so the old rows disappear at
                // once rather than when the new page arrives.
                allOrders.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                getAllOrders(0);
            }
        });

        // load the first page of orders
        getAllOrders(0);

        return view;
    }

    private void getAllOrders(final int offset) {
        // A page joins the list it was asked for, not one a later onCreateView made.
        final List<Order> orders = allOrders;

        // Offline, the code shows a toast and the empty-state view and sends no request. loading
        // is not reset on that path.
        if (Utils.getInstance().isOnline(context)) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // The refresh spinner is shown for every request, including the ones
                        // triggered by scrolling.
                        refreshOrders.setRefreshing(true);
                    }
                });
            }

            // offset counts rows already loaded, not pages. The customer id comes from the Utils
            // singleton.
            RequestBody formBody = new FormEncodingBuilder()
                    .add("offset", String.valueOf(offset))
                    .add("customer_id", Utils.getInstance().getId())
                    .build();
            Request request = new Request.Builder()
                    .url(Constants.API_URL + "get_orders")
                    .post(formBody)
                    .build();
            // OkHttp runs these callbacks off the main thread, which is why every view change
            // below goes through runOnUiThread or runOnMain.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // hide progress bar
                    Runnable uiRunnable = new Runnable() {
                        @Override
                        public void run() {
                            ordersProgressBar.setVisibility(View.GONE);
                            refreshOrders.setRefreshing(false);
                            // Scrolling may ask for the page again.
                            loading = false;
                        }
                    };
                    runOnMain(uiRunnable);

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // A response that is not successful is handled as a failed request.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        // onFailure is called directly, which hides the progress bar, stops the
                        // spinner and re-arms paging. The isSuccessful check below is then false,
                        // so no parsing happens.
                        onFailure(response.request(), new IOException("Unexpected code " + response));
                    }
                    if (response.isSuccessful()) {
                        // hide progress bar
                        Runnable uiRunnable = new Runnable() {
                            @Override
                            public void run() {
                                ordersProgressBar.setVisibility(View.GONE);

                                // This runs before the new page is added, so on a first load the
                                // count may still be 0 here. The page's own runnable makes the
                                // list visible later.
                                if (mAdapter.getItemCount() > 0) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                }
                            }
                        };
                        runOnMain(uiRunnable);

                        // string() reads the whole body into memory on the callback thread.
                        String jsonData = response.body().string();

                        try {
                            // The spinner is stopped here only on a successful response. A body
                            // that is not valid JSON still stops it, because this runs before
                            // parsing.
                            if (refreshOrders.isRefreshing()) {
                                Runnable stopRefreshing = new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshOrders.setRefreshing(false);
                                    }
                                };

                                runOnMain(stopRefreshing);
                            }

                            JSONObject Jobject = new JSONObject(jsonData);

                            // getBoolean throws if the key is missing. When error is true, the
                            // list is left as it was and no empty-state view is shown.
                            boolean error = Jobject.getBoolean("error");

                            if (!error) {
                                JSONArray ordersArray = Jobject.getJSONArray("orders");

                                if (ordersArray.length() > 0) {
                                    final List<Order> page = new ArrayList<>();
                                    for (int i = 0; i < ordersArray.length(); i++) {
                                        Order order = new Order();
                                        JSONObject orderObject = ordersArray.getJSONObject(i);
                                        order.setDate(orderObject.getString("date_added"));
                                        order.setOrderId(orderObject.getString("order_id"));
                                        order.setOrderTotal(Double.parseDouble(orderObject.getString("order_total")));
                                        order.setStatus(orderObject.getString("status_name"));
                                        order.setStatusComment(orderObject.getString("status_comment"));
                                        List<OrderItem> orderItems = new ArrayList<>();
                                        JSONArray itemsArray = orderObject.getJSONArray("menu_items");
                                        // When menu_items is empty, setOrderItems is never called
                                        // for that order.
                                        if (itemsArray.length() > 0) {
                                            for (int j = 0; j < itemsArray.length(); j++) {
                                                OrderItem orderItem = new OrderItem();
                                                JSONObject itemObject = itemsArray.getJSONObject(j);
                                                orderItem.setOrderMenuId(itemObject.getString("order_menu_id"));
                                                orderItem.setOrderId(itemObject.getString("order_id"));
                                                orderItem.setMenuId(itemObject.getString("menu_id"));
                                                orderItem.setName(itemObject.getString("name"));
                                                orderItem.setQuantity(itemObject.getString("quantity"));
                                                orderItem.setPrice(itemObject.getString("price"));
                                                orderItem.setSubtotal(itemObject.getString("subtotal"));
                                                orderItem.setLocationName(itemObject.getString("location_name"));

                                                orderItems.add(orderItem);
                                            }

                                            order.setOrderItems(orderItems);
                                        }

                                        // The page joins the adapter's list on the UI thread,
                                        // with the notify posted below.
                                        page.add(order);
                                    }

                                    // If the fragment is no longer attached, getActivity is null
                                    // and the parsed page is dropped.
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                // orders is the list captured when the request was
                                                // made. The add and the notify run in the same
                                                // UI-thread step.
                                                orders.addAll(page);
                                                recyclerView.setVisibility(View.VISIBLE);
                                                noOrdersLayout.setVisibility(View.GONE);
                                                if (mAdapter != null) {
                                                    mAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    // An empty page shows the no-orders view only when nothing is
                                    // loaded yet. On a later page it only leaves loading true,
                                    // which ends scroll paging.
                                    if (allOrders.size() == 0) {
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                public void run() {
                                                    noOrdersLayout.setVisibility(View.VISIBLE);
                                                }
                                            });
                                        }
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            // Parse errors are only logged. Orders parsed before the failure are
                            // dropped with their page.
                            e.printStackTrace();
                        }
                    }
                }
            });

        } else {
            // The toast uses the context of the inflated view, not getActivity, so it does not
            // depend on the null check that follows.
            Toast.makeText(context, "No internet connection.", Toast.LENGTH_SHORT).show();
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noOrdersLayout.setVisibility(View.VISIBLE);
                        refreshOrders.setRefreshing(false);
                    }
                });
            }
        }
    }

    /**
     * Each runnable is posted only while the fragment is attached to an activity. Otherwise it is
     * silently skipped.
     */
    public void runOnMain(Runnable... runnables) {
        for (Runnable runnable :
                runnables) {
            if (getActivity() != null)
                getActivity().runOnUiThread(runnable);
        }
    }

}
