/*
 * Shows the cart in a RecyclerView that can be filtered by recipe name. Each row shows the recipe,
 * its restaurant, the unit price, the quantity and a line subtotal. There are two lists. cartItems
 * holds every item, and filteredCartItems holds what is displayed, and all row positions index
 * filteredCartItems. They are the same object until the first filter result replaces
 * filteredCartItems with a new list. Taps on the image, the content area, the plus and minus
 * buttons and the delete button are all forwarded to one OnItemClickListener; remove then updates
 * both lists.
 */
package com.sdk.hummingbirdfood.delivery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sdk.hummingbirdfood.delivery.R;
import com.sdk.hummingbirdfood.delivery.data.Utils;
import com.sdk.hummingbirdfood.delivery.model.Cart;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CartItemAdapter extends RecyclerView.Adapter<CartItemAdapter.ViewHolder> implements Filterable {

    private OnItemClickListener mOnItemClickListener;
    /**
     * The list that is displayed. Row positions, getItemCount and remove all refer to this list.
     */
    private List<Cart> filteredCartItems;
    /**
     * The full cart. Every filter pass starts from this list, so narrowing the filter can bring
     * items back.
     */
    private List<Cart> cartItems;
    private Context context;
    private ItemFilter mFilter = new ItemFilter();
    /**
     * The highest position animated so far. It starts at -1, so position 0 is animated first.
     */
    private int lastPosition = -1;

    public CartItemAdapter(Context context, List<Cart> cartItems) {
        this.context = context;
        this.cartItems = cartItems;
        // Both fields start as the same list object, until a filter result is published.
        this.filteredCartItems =cartItems;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * The quantity and delete callbacks also receive the row's ViewHolder, so the host can update
     * that row's quantity text directly without rebinding the row.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, Cart obj, int position);
        void increaseQuantity(CartItemAdapter.ViewHolder holder, Cart obj, int position);
        void decreaseQuantity(CartItemAdapter.ViewHolder holder, Cart obj, int position);
        void deleteItem(CartItemAdapter.ViewHolder holder, Cart obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView itemName;
        public TextView itemRestaurant;
        public TextView itemPrice;
        public TextView itemQuantity;
        public TextView itemSubTotal;
        public ImageView itemImage;
        public LinearLayout itemContent;
        public ImageButton increaseQuantity;
        public ImageButton decreaseQuantity;
        public ImageButton deleteCartItem;
        public TextView cartQuantity;

        public ViewHolder(View v) {
            super(v);
            itemImage = v.findViewById(R.id.cartItemImage);
            itemName = v.findViewById(R.id.cartItemName);
            itemRestaurant = v.findViewById(R.id.cartItemRestaurant);
            cartQuantity = v.findViewById(R.id.currentQuantity);
            itemPrice = v.findViewById(R.id.cartItemPrice);
            itemQuantity = v.findViewById(R.id.cartItemQuantity);
            itemSubTotal = v.findViewById(R.id.subTotal);
            itemContent = v.findViewById(R.id.cartItemContent);
            increaseQuantity = v.findViewById(R.id.increaseQuantity);
            decreaseQuantity = v.findViewById(R.id.decreaseQuantity);
            deleteCartItem = v.findViewById(R.id.cartDelete);
        }
    }

    @Override
    public CartItemAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CartItemAdapter.ViewHolder holder,  int position) {
        // Here position indexes the filtered list, so after a filter the row shows the item that
        // matched at that index.
        final Cart cart = filteredCartItems.get(position);
        holder.itemName.setText( cart.getCartRecipe().getName());
        // The restaurant line is built as "Name (Postcode)".
        holder.itemRestaurant.setText(String.format("%s (%s)", cart.getCartRecipe().getItemRestaurant().getName(), cart.getCartRecipe().getItemRestaurant().getPostcode()));
        holder.itemPrice.setText(String.valueOf(Utils.getInstance().getFormattedPrice(cart.getCartRecipe().getPrice())));
        holder.itemQuantity.setText(String.valueOf(cart.getQuantity()));
        holder.cartQuantity.setText(String.valueOf(cart.getQuantity()));
        // The subtotal is the quantity times the unit price, formatted by Utils. For example, 3
        // units at 2.5 format 7.5.
        holder.itemSubTotal.setText(String.valueOf(Utils.getInstance().getFormattedPrice(cart.getQuantity() * cart.getCartRecipe().getPrice())));
        // The first photo is used when the list exists and is not empty. A null or empty list
        // shows the bundled placeholder.
        if (cart.getCartRecipe().getPhoto() != null && cart.getCartRecipe().getPhoto().size() > 0){
            Picasso.with(context).load(cart.getCartRecipe().getPhoto().get(0)).error(R.drawable.hummingbird_logo_no_image).into(holder.itemImage);
        }else {
            Picasso.with(context).load(R.drawable.hummingbird_logo_no_image).into(holder.itemImage);
        }

        // Each listener captures the cart item bound here but reads getAdapterPosition when
        // tapped. This reports the row's current position even after earlier rows have been
        // removed without this row being rebound.
        holder.itemImage.setOnClickListener(
                new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (mOnItemClickListener != null) {
                                        mOnItemClickListener.onItemClick(view, cart, holder.getAdapterPosition());
                                    }
                                }
                            }
        );

        holder.itemContent.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(view, cart, holder.getAdapterPosition());
                        }
                    }
                }
        );

        holder.increaseQuantity.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.increaseQuantity(holder, cart, holder.getAdapterPosition());
                        }
                    }
                }
        );

        holder.decreaseQuantity.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.decreaseQuantity(holder, cart, holder.getAdapterPosition());
                        }
                    }
                }
        );

        holder.deleteCartItem.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.deleteItem(holder, cart, holder.getAdapterPosition());
                        }
                    }
                }
        );
    }

    /**
     * Removes the item from the displayed list and from the full list that filters start from.
     * A row is reported removed only for an item found in the displayed list.
     */
    public void remove(Cart item) {
        int position = filteredCartItems.indexOf(item);
        if (position != -1) {
            filteredCartItems.remove(position);
            notifyItemRemoved(position);
        }
        // The item is also removed from the full list, so a later filter cannot bring it back.
        // Before any filter both fields are the same list, so this second remove finds nothing
        // left to remove.
        cartItems.remove(item);
    }


    /**
     * Animates a row only if its position is greater than any animated before. Scrolling back up
     * to rows 0 to 4 after row 5 was animated does not slide them in again.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // if the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Following the android Filter contract, performFiltering builds the result away from the UI
     * thread. publishResults then swaps the displayed list on the UI thread and redraws every row.
     */
    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The match is a case-insensitive substring of the recipe name. For example, "piz"
            // keeps "Pizza Margherita". An empty constraint keeps every item, because every string
            // contains "".
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // The filter reads the full list, not the previous result, so each new constraint is
            // checked against every cart item.
            final List<Cart> list = cartItems;

            int count = list.size();
            final ArrayList<Cart> nlist = new ArrayList<>(count);

            String filterableString ;

            for (int i = 0; i < list.size(); i++) {
                filterableString = list.get(i).getCartRecipe().getName();
                if (filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(list.get(i));
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the displayed list with a new ArrayList.
            filteredCartItems = (ArrayList<Cart>) results.values;
            // The whole data set is reported as changed, because the new list can differ from the
            // old one at any position.
            notifyDataSetChanged();
        }

    }
    
    @Override
    public int getItemCount() {
        // A null displayed list is reported as zero rows instead of failing.
        return filteredCartItems != null ? filteredCartItems.size() : 0;
    }
}
