package com.lorvinor.olamoneyrest.models;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvinor.olamoneyrest.utils.Utils;

import java.io.File;

/**
 * Defines a strategy for updating tile view for payment instruments
 */

public interface TileStrategy {
    /**
     * Provides implementation to inflate the tile view appropriate for the tile type
     * @param tile data type for the Tile
     * @param inflater LayoutInflater to inflate the Tile view
     * @param parent ViewGroup to inflate the tile view with
     * @return Inflated view for the tile
     */
    View getInflatedView(PaymentInstrument.InstrumentTile tile, LayoutInflater inflater, ViewGroup parent);

    /**
     * Gets the view(s) that performs a primary action on the Tile.
     * @param tileView Tile View on which the action view resides
     * @return All the view(s) performing a primary action on the Tile
     */
    View[] getActionableView(ViewGroup tileView, PaymentInstrument.InstrumentTile tile);

    /**
     * Gets the view that shows details about the tile
     * @param tileView Tile View on which the action view resides
     * @param tile data type for the Tile
     * @return View that displays details about the tile
     */
    View getInfoView(ViewGroup tileView, PaymentInstrument.InstrumentTile tile);

    /**
     * The view from getInflatedView must not already have a parent, or addView throws
     * IllegalStateException. Implementations should inflate without attaching to parent.
     */
    default View addInflatedView(PaymentInstrument.InstrumentTile tile, LayoutInflater inflater, ViewGroup parent) {
        View tileView = getInflatedView(tile, inflater, parent);
        parent.addView(tileView);
        return tileView;
    }

    /**
     * A null array and null entries are skipped, so an implementation may return null for a
     * missing action view.
     */
    default void setOnActionClickListener(ViewGroup tileView, PaymentInstrument.InstrumentTile tile, View.OnClickListener listener) {
        View[] actionViews = getActionableView(tileView, tile);
        if (actionViews != null && actionViews.length > 0)

            for (View view: actionViews) if (view != null) view.setOnClickListener(listener);
    }

    default void setOnInfoClickListener(ViewGroup tileView, PaymentInstrument.InstrumentTile tile, View.OnClickListener listener) {
        View infoView = getInfoView(tileView, tile);
        if (null != infoView) infoView.setOnClickListener(listener);
    }

    default String formatIconUrl(Context context, String iconUrl) {
        if (!TextUtils.isEmpty(iconUrl)) {
            return iconUrl.endsWith(".png") ? iconUrl : iconUrl + File.separator + Utils.getScreenDensityString(context) + File.separator + "index.png";
        } else {
            return "";
        }
    }
}
