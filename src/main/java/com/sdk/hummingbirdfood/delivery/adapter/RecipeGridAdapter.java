package com.sdk.hummingbirdfood.delivery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdk.hummingbirdfood.delivery.R;
import com.sdk.hummingbirdfood.delivery.model.Recipe;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid cells of menu items: photo or logo, name, price, veg or non-veg icon and badge. Row ids are
 * the recipe ids.
 */
public class RecipeGridAdapter extends RecyclerView.Adapter<RecipeGridAdapter.ViewHolder> {

    private OnItemClickListener mOnItemClickListener;
    private List<Recipe> items;
    private Context ctx;

    public interface OnItemClickListener {
        void onItemClick(View view, Recipe obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView price;
        public TextView typeBadge;
        public ImageView image;
        public ImageView vegIcon;
        public ImageView nonVegIcon;

        public ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            price = v.findViewById(R.id.itemPrice);
            typeBadge = v.findViewById(R.id.type_badge);
            image = v.findViewById(R.id.image);
            vegIcon = v.findViewById(R.id.vegIcon);
            nonVegIcon = v.findViewById(R.id.nonVegIcon);
        }
    }

    public RecipeGridAdapter(Context context, List<Recipe> items) {
        ctx = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recipe, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Recipe recipe = items.get(position);
        holder.name.setText(recipe.getName());
        holder.price.setText(String.valueOf(recipe.getPrice()));
        if (recipe.getType() != null && !"null".equals(recipe.getType()) && !"".equals(recipe.getType())) {
            holder.typeBadge.setVisibility(View.VISIBLE);
            holder.typeBadge.setText(recipe.getType());
        } else {
            holder.typeBadge.setVisibility(View.GONE);
        }
        holder.vegIcon.setVisibility(recipe.getIsNonVeg() == 1 ? View.GONE : View.VISIBLE);
        holder.nonVegIcon.setVisibility(recipe.getIsNonVeg() == 1 ? View.VISIBLE : View.GONE);
        if (recipe.getPhoto() != null && !recipe.getPhoto().isEmpty()) {
            Picasso.with(ctx).load(recipe.getPhoto().get(0)).error(R.drawable.hummingbird_logo_no_image).into(holder.image);
        } else {
            Picasso.with(ctx).load(R.drawable.hummingbird_logo_no_image).into(holder.image);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, recipe, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }
}
