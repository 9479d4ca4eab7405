/*
 * Shows a list of Banner items as pages in a looping pager. The looping base class holds the item
 * list and the page count. This class inflates item_banner for each page and fills in its title,
 * subtitle, dark overlay and image. A tap on a page goes to an optional OnBannerClickListener,
 * with the banner and its list position, and nothing happens when no listener is set.
 */
package com.sdk.hummingbirdfood.delivery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.asksira.loopingviewpager.LoopingPagerAdapter;
import com.sdk.hummingbirdfood.delivery.R;
import com.sdk.hummingbirdfood.delivery.model.Banner;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BannerAdapter extends LoopingPagerAdapter<Banner> {
    private Context context;
    private OnBannerClickListener mOnBannerClickListener;

    public BannerAdapter(Context context, List<Banner> itemList, boolean isInfinite) {
        super(context,itemList,  isInfinite);
        this.context = context;

    }
    public interface OnBannerClickListener {
        void onBannerClick(Banner bannerItem,  int postiion);
    }

    /**
     * The listener is read when a page is tapped, not when it is bound, so a listener set after
     * the pages are bound still gets their clicks.
     */
    public void setOnBannerClickListener(BannerAdapter.OnBannerClickListener mItemClickListener) {
        this.mOnBannerClickListener = mItemClickListener;
    }

    @Override
    protected View inflateView(int viewType, ViewGroup container, int listPosition) {
        return LayoutInflater.from(context).inflate(R.layout.item_banner, container, false);
    }

    @Override
    protected void bindView(View convertView, final int position, int viewType) {
        TextView titleTextview = convertView.findViewById(R.id.bannerItemTitle);
        TextView subTitleTextview = convertView.findViewById(R.id.bannerItemSubTitle);
        View overlayView = convertView.findViewById(R.id.view);
        ImageView imageView = convertView.findViewById(R.id.bannerItemImage);
        titleTextview.setText(itemList.get(position).getTitle());
        subTitleTextview.setText(itemList.get(position).getSubTitle());
        // The overlay is hidden only when both the title and the subtitle are empty strings. A
        // banner with either text keeps the overlay visible, so the text stays readable over the
        // image.
        if(itemList.get(position).getSubTitle().equals("") && itemList.get(position).getTitle().equals("")) {
            overlayView.setVisibility(View.GONE);
        }else {
            // Pages are reused, so the visible case must be set again here. Otherwise a page first
            // bound to a banner with no text would keep its overlay hidden.
            overlayView.setVisibility(View.VISIBLE);
        }
        // Picasso loads the image from the banner's URL in the background and puts it into the
        // page's ImageView when the load ends.
        Picasso.with(context).load(itemList.get(position).getImageUrl()).into(imageView);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnBannerClickListener != null) {
                    mOnBannerClickListener.onBannerClick(itemList.get(position), position);
                }
            }
        });

    }


    /**
     * Passes the base class's count through without changing it.
     */
    @Override
    public int getCount() {
        return super.getCount();
    }
}
