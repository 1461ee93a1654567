/*
 * Feeds a ViewPager with banner cards, each built from one OMBannerTile: a background colour, a
 * density-specific image loaded by Glide, and three text fields. When there is more than one
 * banner, each page takes 80% of the width so the next card shows at the edge. A click first goes
 * to the optional listener given by the caller. Then, if the banner has both an action and an
 * action type, it logs a click event with name, source and position and hands the action to
 * Utils.handleUrlWithType; otherwise it logs an open-failure event.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.models.OMBannerTile;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerAdapter extends PagerAdapter {

    private View.OnClickListener mItemClickListener;
    private LayoutInflater mLayoutInflater;
    private List<OMBannerTile> mAdapterBannersList;
    /**
     * Source label added to each click event so the screen hosting the carousel can be told apart.
     */
    private final String mSource;

    public BannerAdapter(Activity activity,
                         final String source,
                         List<OMBannerTile> bannerTileList,
                         View.OnClickListener itemClickListener) throws IllegalArgumentException {
        mAdapterBannersList = bannerTileList;
        mSource = source;
        mLayoutInflater = LayoutInflater.from(activity);
        mItemClickListener = itemClickListener;
    }

    /**
     * Clears and refills the list object already held, which is the one passed to the constructor
     * unless that was null; the pager is not notified here.
     */
    void setAdapterBannersList(List<OMBannerTile> adapterBannersList) {
        if (mAdapterBannersList == null) {
            mAdapterBannersList = new ArrayList<>();
        }
        mAdapterBannersList.clear();
        mAdapterBannersList.addAll(adapterBannersList);
    }

    @Override
    public int getCount() {
        return (mAdapterBannersList != null) ? mAdapterBannersList.size() : 0;
    }


    @Override
    public float getPageWidth(int position) {
        // 0.80f lets a slice of the next page show; a single banner fills the whole page.
        return mAdapterBannersList != null && mAdapterBannersList.size() > 1 ? 0.80f : 1f;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, final int position) {
        // Inflated with no parent because it is added to the collection below; the layout root
        // must be a CardView for the cast that follows.
        View view = mLayoutInflater.inflate(R.layout.banner_image_layout, null);
        Context context = mLayoutInflater.getContext();
        OMBannerTile banner = getAdapterBanner(position);
        if (banner != null) {

            //set background color
            String cardColor = banner.cardColor;
            // A non-empty cardColor must be a string that Color.parseColor accepts, such as
            // "#RRGGBB", or parseColor throws IllegalArgumentException.
            if (!TextUtils.isEmpty(cardColor)) {
                ((CardView) view).setCardBackgroundColor(Color.parseColor(cardColor));
            }

            //set image url
            ImageView bannerImageView = (ImageView) view.findViewById(R.id.banner_image);
            // The image path is the tile's base URL, then the screen density string, then
            // index.png; with base U and density string D this gives "U/D/index.png", since
            // File.separator is "/" on Android.
            String imageUrl = banner.imageUrl
                    + File.separator
                    + Utils.getScreenDensityString(context)
                    + File.separator
                    + "index.png";
            Glide.with(context).load(imageUrl).apply(RequestOptions.placeholderOf(android.R.color.transparent)).into(bannerImageView);

            //set texts
            ((TextView) view.findViewById(R.id.header)).setText(banner.header);
            ((TextView) view.findViewById(R.id.message)).setText(banner.message);
            ((TextView) view.findViewById(R.id.tnc_text)).setText(banner.tncText);

            //set data
            view.setTag(banner);
            // Banner and position are stored on the view so the shared click listener can recover
            // them.
            view.setTag(R.id.key_type_click, position);
            //set event
            view.setOnClickListener(mOnImageClickListener);
        }
        // A position with no banner still gets an empty page with no click handler. The view
        // itself is returned as the page key, which isViewFromObject compares by identity.
        collection.addView(view);
        return view;
    }

    /**
     * Returns null for a negative or out-of-range position or a null list instead of throwing.
     */
    public OMBannerTile getAdapterBanner(int position) {
        if (position >= 0 && mAdapterBannersList != null && position < mAdapterBannersList.size()) {
            return mAdapterBannersList.get(position);
        }
        return null;
    }

    private View.OnClickListener mOnImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            OMBannerTile clickBanner = (OMBannerTile) view.getTag();
            Object positionTag = view.getTag(R.id.key_type_click);
            // The caller's listener runs on every click, even when the banner has no action.
            if (mItemClickListener != null) {
                mItemClickListener.onClick(view);
            }
            OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
            if (clickBanner != null
                    && !TextUtils.isEmpty(clickBanner.action)
                    && !TextUtils.isEmpty(clickBanner.actionType)) {
                Map<String, String> map = new HashMap<>();
                map.put("Banner name", clickBanner.bannerName);
                map.put("Source", mSource);
                // String.valueOf turns the position tag into text; a view without the tag would
                // log "null".
                map.put("Banner position", String.valueOf(positionTag));
                sessionInfo.tagEvent("Banner click", map);
                // The same map is sent to the second analytics call, converted to a Bundle.
                sessionInfo.tagFirebaseEvent("platform_combineddashboard_offer_banner_clicked", Utils.hashmapToBundle(map));
                // Navigation is left to Utils.handleUrlWithType, which receives the tile's action
                // type, action and attr.
                Utils.handleUrlWithType(mLayoutInflater.getContext(), null, null, clickBanner.actionType, clickBanner.action, clickBanner.attr, -1);
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("Banner url", "null");
                sessionInfo.tagEvent("Banner open fail", map);
            }
        }
    };

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // removeView is skipped when no container is passed.
        if (collection != null) {
            collection.removeView((View) view);
        }
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
