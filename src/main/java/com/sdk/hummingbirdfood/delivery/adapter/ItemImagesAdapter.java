/*
 * Pages through a list of image URLs in a ViewPager, one page per URL. Each page inflates
 * item_images, loads its URL with Picasso and hides its progress bar when the load succeeds or
 * fails. Tapping a page's image opens ActivityPhotoView with the page index and the full URL list.
 */
package com.sdk.hummingbirdfood.delivery.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sdk.hummingbirdfood.delivery.ActivityPhotoView;
import com.sdk.hummingbirdfood.delivery.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ItemImagesAdapter extends PagerAdapter {


    private Context context;
    private ArrayList<String> imageUrls;
    private LayoutInflater layoutInflater;


    public ItemImagesAdapter(Context context, ArrayList<String> urls) {
        this.context = context;
        imageUrls = urls;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The number of pages equals the number of URLs, so an empty list gives no pages.
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // A page is identified by the view itself, because instantiateItem returns the inflated
        // view as the page's key object.
        return view == o;
    }

    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position)
    {
        View itemview = layoutInflater.inflate(R.layout.item_images, container, false);

        final ImageView itemImageView = itemview.findViewById(R.id.itemImageView);
        // Each page's load hides its own progress bar.
        final ProgressBar itemImageProgressBar = itemview.findViewById(R.id.itemImageProgrssBar);

        if(imageUrls.size() <= 0) {
            Picasso.with(context).load(R.drawable.hummingbird_logo_no_image).into(itemImageView);
        }
        else {

            // If the load fails, Picasso shows the bundled placeholder. Only success tags the
            // image with its position; both outcomes hide the progress bar.
            Picasso.with(context).load(imageUrls.get(position)).error(R.drawable.hummingbird_logo_no_image).into(itemImageView, new Callback() {
                @Override
                public void onSuccess() {
                    itemImageView.setTag(position);
                    itemImageProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    itemImageProgressBar.setVisibility(View.GONE);
                }
            });
        }

        // The pager does not attach pages on its own, so instantiateItem must add the view to the
        // container before returning it.
        container.addView(itemview);

        itemImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context , ActivityPhotoView.class );
                // The "currentImgUrl" extra carries the page index as an int, not a URL string.
                // The receiver pairs it with the "imgUrlList" list to find the URL.
                intent.putExtra("currentImgUrl", position);
                intent.putStringArrayListExtra("imgUrlList" , imageUrls);
                context.startActivity(intent);
            }
        });
        return itemview;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
    {
        // The page object is cast to RelativeLayout before removal, so the root of the item_images
        // layout must be a RelativeLayout or this cast throws.
        container.removeView((RelativeLayout)object);
    }

}
