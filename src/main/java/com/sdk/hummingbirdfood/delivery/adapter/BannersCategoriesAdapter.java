/*
 * Binds Category items into rows through BaseQuickAdapter, which creates the rows from the layout
 * id passed in. Each row shows the category name and its photo, loaded with Picasso.
 */
package com.sdk.hummingbirdfood.delivery.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sdk.hummingbirdfood.delivery.R;
import com.sdk.hummingbirdfood.delivery.model.Category;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BannersCategoriesAdapter extends BaseQuickAdapter<Category,BaseViewHolder> {
    Context context;
    public BannersCategoriesAdapter(int layoutResId, @Nullable List<Category> data, Context context) {
        super(layoutResId, data);
       this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Category item) {

        // A null photo goes straight to the bundled placeholder. Any other value, including an
        // empty string, is loaded as a photo path, and the placeholder is shown only if that load
        // fails.
        if(item.getPhoto() != null) {
            Picasso.with(context).load(item.getPhoto()).error(R.drawable.hummingbird_logo_no_image).into((ImageView) helper.getView(R.id.categoryImage));
        }else {
            Picasso.with(context).load(R.drawable.hummingbird_logo_no_image).into((ImageView) helper.getView(R.id.categoryImage));
        }
        helper.setText(R.id.categoryName, item.getName());

    }
}
