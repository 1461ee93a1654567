/*
 * Backs an adapter view of partner logos, one ImageView per partner built in code rather than from
 * a layout. addPartners appends partners to a list created on first use and refreshes the view.
 * getView reuses a recycled ImageView or builds one with a fixed height and capped width, and
 * loads the partner image through Picasso. When the partner has a merchant URL, a tap logs an
 * analytics event and opens that URL with an ACTION_VIEW intent.
 */
package com.lorvinor.olamoney.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.analytics.EventsManager;
import com.lorvinor.olamoneyrest.models.Partner;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PartnerImageAdapter extends BaseAdapter {

    private List<Partner> mList;
    private Context mContext;

    public PartnerImageAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mList != null ? mList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return mList != null ? mList.get(i).hashCode() : 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (mList == null || mList.get(i) == null) {
            return null;
        }
        ImageView imageView = null;
        if (view == null) {
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setAdjustViewBounds(true);
            // The width is capped at margin_90, while adjustViewBounds lets the width follow the
            // image's aspect ratio under the fixed height.
            imageView.setMaxWidth((int) mContext.getResources().getDimension(R.dimen.margin_90));
            // AbsListView.LayoutParams is the type a list or grid parent expects; the height is
            // fixed at ola_xlargish_margin.
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) mContext.getResources().getDimension(R.dimen.ola_xlargish_margin)));
        } else {
            imageView = (ImageView) view;
        }
        final Partner partner = mList.get(i);
        final String merchantUrl = partner.merchantUrl;
        Picasso.get().
                load(partner.imageUrl).
                into(imageView);
        if (!TextUtils.isEmpty(merchantUrl)) {
            // The lambda captures this bind's merchantUrl, so a recycled view opens the URL of the
            // partner it now shows.
            imageView.setOnClickListener(v -> {
                EventsManager.tagEvent("dashboard drawer merchant icon click event", new HashMap<String, String>() {{
                    put("which merchant icon attribute", merchantUrl);
                }});
                // If no app handles the URL or the launch is refused, the exception is swallowed
                // and the tap does nothing.
                try {
                    Intent i1 = new Intent(Intent.ACTION_VIEW);
                    i1.setData(Uri.parse(merchantUrl));
                    mContext.startActivity(i1);
                } catch (ActivityNotFoundException | SecurityException e) {
                    //ignore
                }
            });
        } else {
            // Clears a listener left from an earlier partner when the view is recycled for one
            // without a URL.
            imageView.setOnClickListener(null);
        }
        return imageView;
    }

    /**
     * add partners to list
     */
    public void addPartners(List<Partner> partners) {
        // Null or empty input is ignored and triggers no refresh.
        if (partners == null || partners.isEmpty()) {
            return;
        }
        if (this.mList == null) {
            this.mList = new LinkedList<>();
        }
        this.mList.addAll(partners);
        notifyDataSetChanged();
    }

}
