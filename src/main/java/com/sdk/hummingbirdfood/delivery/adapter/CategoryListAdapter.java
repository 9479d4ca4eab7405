/*
 * Shows Category items in a RecyclerView that can be filtered by name. original_items holds every
 * category, and filtered_items holds what is displayed and indexes every row position. The
 * constructor gives both fields the same list object. Each filter result builds a new list from
 * original_items and replaces filtered_items. Taps on a row's ripple layout go to an optional
 * listener with the category and its current adapter position.
 */
package com.sdk.hummingbirdfood.delivery.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.sdk.hummingbirdfood.delivery.R;
import com.sdk.hummingbirdfood.delivery.model.Category;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> implements Filterable {

    private OnItemClickListener mOnItemClickListener;
    /**
     * The list that is displayed. Row binding, getItemCount and getItemId all index this list.
     */
    private List<Category> filtered_items;
    /**
     * The full list that every filter pass starts from.
     */
    private List<Category> original_items;
    private Context ctx;
    private ItemFilter mFilter = new ItemFilter();
    private int lastPosition = -1;

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Category obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView recipes;
        public ImageView image;
        public ImageView icon;
        public MaterialRippleLayout lyt_parent;

        public ViewHolder(View v) {
            super(v);
            name =  v.findViewById(R.id.name);
            recipes =  v.findViewById(R.id.recipes);
            image = v.findViewById(R.id.image);
            icon =  v.findViewById(R.id.icon);
            lyt_parent =  v.findViewById(R.id.lyt_parent);

        }
    }

    /**
     * Both fields start as the same list object, so every category is displayed until a filter
     * result is published.
     */
    public CategoryListAdapter( Activity activity, List<Category> items) {
        ctx = activity;
        original_items = items;
        this.filtered_items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Category category = filtered_items.get(position);
        holder.name.setText(category.getName());
        // The count is formatted with the default locale, so the digits follow the device
        // settings. For example, 12 gives "12 Recipes".
        holder.recipes.setText(String.format(Locale.getDefault(), "%d Recipes", category.getRecipes()));
        // A null or empty photo shows the bundled placeholder. Otherwise the photo is loaded, and
        // the placeholder is shown only if the load fails.
        if (category.getPhoto() != null && !category.getPhoto().isEmpty()) {
            Picasso.with(ctx).load(category.getPhoto()).error(R.drawable.hummingbird_logo_no_image).into(holder.image);
        }else {
            Picasso.with(ctx).load(R.drawable.hummingbird_logo_no_image).into(holder.image);
        }
        holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, category, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Animates only positions past the highest one animated so far. lastPosition starts at -1, so
     * row 0 is the first to slide in.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // if the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.slide_in_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return filtered_items.size();
    }

    /**
     * Returns the category's own id for the displayed position. RecyclerView uses this id only
     * when stable ids are turned on for the adapter.
     */
    @Override
    public long getItemId(int position) {
        return filtered_items.get(position).getId();
    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Matches names as case-insensitive substrings. For example, "des" keeps "Desserts",
            // and an empty constraint keeps every category.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<Category> list = original_items;

            int count = list.size();
            final ArrayList<Category> nlist = new ArrayList<>(count);

            String filterableString ;

            for (int i = 0; i < list.size(); i++) {
                filterableString = list.get(i).getName();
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
            // Replaces the displayed list with the new result and redraws all rows. original_items
            // is left as it was, so a later constraint can widen the list again.
            filtered_items = (ArrayList<Category>) results.values;
            notifyDataSetChanged();
        }

    }
}
