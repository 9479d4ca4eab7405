/*
 * Binds Recipe items into rows through BaseQuickAdapter. Each row shows a type badge, the name,
 * the raw price, the first photo and a veg or non-veg icon. Taps on the lyt_parent child are not
 * handled here; they are passed to whatever child-click listener the host sets on the adapter.
 */
package com.sdk.hummingbirdfood.delivery.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sdk.hummingbirdfood.delivery.R;
import com.sdk.hummingbirdfood.delivery.model.Recipe;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BannersExploreRecyclerAdapter extends BaseQuickAdapter<Recipe,BaseViewHolder> {
    private Context context;

    public BannersExploreRecyclerAdapter(int layoutResId, @Nullable List<Recipe> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Recipe item) {
        // The badge is shown only when the type is non-null, is not the literal text "null", and
        // is not empty. Otherwise the badge is hidden, so a recycled row loses the badge of the
        // item it showed before.
        if( item.getType() != null && !"null".equals(item.getType()) && !"".equals(item.getType())){
            helper.getView(R.id.type_badge).setVisibility(View.VISIBLE);
            helper.getView(R.id.type_badge).bringToFront();
            helper.setText(R.id.type_badge, item.getType());
        }else{
            helper.getView(R.id.type_badge).setVisibility(View.GONE);
        }
        helper.setText(R.id.name, item.getName());
        // The price is shown unformatted, so a price of 2.5 appears as "2.5".
        helper.setText(R.id.itemPrice, String.valueOf(item.getPrice()));
        // Only the first photo of the list is shown. An empty list loads the bundled placeholder
        // instead.
        if(!item.getPhoto().isEmpty())
            Picasso.with(context).load(item.getPhoto().get(0)).error(R.drawable.hummingbird_logo_no_image).into((ImageView) helper.getView(R.id.image));
        else
            Picasso.with(context).load(R.drawable.hummingbird_logo_no_image).error(R.drawable.hummingbird_logo_no_image).into((ImageView) helper.getView(R.id.image));
        // Only the values 1 (non-veg) and 0 (veg) change the icons. Any other value leaves both
        // icons as the recycled row last had them.
        if(item.getIsNonVeg() == 1){
            helper.getView(R.id.vegIcon).setVisibility(View.GONE);
            helper.getView(R.id.nonVegIcon).setVisibility(View.VISIBLE);
        }else if(item.getIsNonVeg() == 0){
            helper.getView(R.id.vegIcon).setVisibility(View.VISIBLE);
            helper.getView(R.id.nonVegIcon).setVisibility(View.GONE);
        }
        helper.addOnClickListener(R.id.lyt_parent);

    }
}
