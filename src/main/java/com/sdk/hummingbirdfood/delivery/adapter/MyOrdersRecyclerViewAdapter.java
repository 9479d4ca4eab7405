/*
 * Shows a user's past orders in a RecyclerView, one row per Order. Each row shows the id, date,
 * status, status comment, total and a bulleted list of the order's items. The bullet text is built
 * in one StringBuilder that all rows share; it is emptied after each bind so rows don't pick up
 * each other's items. Tapping a row passes its Order to an optional listener.
 */
package com.sdk.hummingbirdfood.delivery.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sdk.hummingbirdfood.delivery.R;
import com.sdk.hummingbirdfood.delivery.model.Order;
import com.sdk.hummingbirdfood.delivery.model.OrderItem;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays a list of {@link Order}s.
 */
public class MyOrdersRecyclerViewAdapter extends RecyclerView.Adapter<MyOrdersRecyclerViewAdapter.ViewHolder> {

    private final List<Order> mValues;
    private OnItemTouchListener mListener;
    final String space = " ";
    final String thinSpace = "\u2006";
    final String bullet = "\u2022";
    /**
     * This one builder is shared by all bindings instead of creating one per row. It must be empty
     * at the start of each bind.
     */
    private StringBuilder orderItemsString = new StringBuilder();

    public MyOrdersRecyclerViewAdapter(List<Order> items) {
        mValues = items;
    }
    public interface OnItemTouchListener {
        void onListFragmentInteraction(Order item);
    }

    public void setOnItemTouchListener(final OnItemTouchListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.previous_orders, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.orderId.setText(mValues.get(position).getOrderId());
        holder.orderTime.setText(mValues.get(position).getDate());
        holder.statusTitle.setText(mValues.get(position).getStatus());
        holder.statusComment.setText(mValues.get(position).getStatusComment());
        // The total is shown as the raw number, with no currency formatting.
        holder.totalPrice.setText(String.valueOf(mValues.get(position).getOrderTotal()));
        // The text starts with a newline, and each item is added as " • item" followed by a
        // newline. For example, two items A and B give "\n • A\n • B\n".
        orderItemsString.append("\n");
        for(OrderItem orderItem : mValues.get(position).getOrderItems()){
            orderItemsString.append(space).append(bullet).append(space)
                    .append(orderItem.toString()).append("\n");
        }
        holder.orderItems.setText(orderItemsString.toString());
        // Emptying the builder here keeps the next row from starting with this row's items.
        orderItemsString.delete(0,orderItemsString.length());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The tap passes holder.mItem, the order given to this holder at its most
                    // recent bind, so a recycled row reports the order it shows now.
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView orderId;
        public TextView orderTime;
        public TextView statusTitle;
        public TextView statusComment;
        public TextView totalPrice;
        public TextView orderItems;
        public Order mItem;

        public ViewHolder(View view) {
            super(view);
            orderId = view.findViewById(R.id.orderId);
            orderTime = view.findViewById(R.id.orderTime);
            statusTitle = view.findViewById(R.id.statusTitle);
            statusComment = view.findViewById(R.id.statusComment);
            totalPrice = view.findViewById(R.id.totalPrice);
            orderItems = view.findViewById(R.id.orderItemsTitle);


        }
    }
}
