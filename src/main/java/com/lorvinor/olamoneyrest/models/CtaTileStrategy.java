/*
 * Renders a payment tile that has only text, an optional info icon and an optional button, and
 * tags the tile's views for click handling. getInflatedView must run first, because
 * getActionableView and getInfoView decide what to tag from the visibility that inflation set.
 * Tags under R.id.key_type_click and R.id.key_type_object carry the click kind and the object a
 * listener acts on.
 */
package com.lorvinor.olamoneyrest.models;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.viewmodel.StyledStringViewModel;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.HashMap;

/**
 * Tile to be used when there is only text, description, info and CTAs.
 */
public class CtaTileStrategy implements TileStrategy {

    public StyledStringViewModel mViewModel;

    public CtaTileStrategy() {

    }

    public CtaTileStrategy(StyledStringViewModel viewModel) {
        mViewModel = viewModel;
    }

    /**
     * The description is hidden when the tile text is empty; otherwise the trimmed text is styled
     * with mViewModel. The info icon is hidden when textInfo is null, and the button is hidden
     * unless ctaButton has non-empty text.
     */
    @Override
    public View getInflatedView(PaymentInstrument.InstrumentTile instrumentTile, LayoutInflater inflater, ViewGroup parent) {
        View ctaView = inflater.inflate(R.layout.payment_tile_cta, parent, false);
        TextView mainTextView = (TextView) ctaView.findViewById(R.id.amount_text);
        mainTextView.setText(Utils.getStyledString(inflater.getContext(), instrumentTile.header));

        TextView descTextView = (TextView) ctaView.findViewById(R.id.amount_desc);
        if (TextUtils.isEmpty(instrumentTile.text)) {
            descTextView.setVisibility(View.GONE);
        } else {
            Utils.setStyledString(descTextView,
                    instrumentTile.text.trim(),
                    mViewModel);
        }
        if (instrumentTile.textInfo == null)
            ctaView.findViewById(R.id.info_icon).setVisibility(View.GONE);

        TextView ctaBtn = (TextView) ctaView.findViewById(R.id.btn);
        if (instrumentTile.ctaButton != null && !TextUtils.isEmpty(instrumentTile.ctaButton.text)) {
            ctaBtn.setText(instrumentTile.ctaButton.text);
        } else {
            ctaBtn.setVisibility(View.GONE);
        }
        return ctaView;
    }

    /**
     * Always returns a one-element array; the element stays null when the button was hidden at
     * inflation.
     */
    @Override
    public View[] getActionableView(ViewGroup tileView, PaymentInstrument.InstrumentTile instrumentTile) {
        View actionableView = tileView.findViewById(R.id.btn);
        View[] actionables = new View[1];

        if (actionableView.getVisibility() == View.VISIBLE) {
            //Tag button and tile for click listener
            if (instrumentTile.ctaButton != null) {
                // Makes sure the map exists so that the merge of tile attributes below cannot hit
                // a null map.
                if (instrumentTile.ctaButton.eventAttr == null) {
                    instrumentTile.ctaButton.eventAttr = new HashMap<>();
                }
            }
            if (instrumentTile.ctaButton != null && instrumentTile.tileAttr != null) {
                // Copies tile attributes into the button's own map, changing the instrumentTile
                // passed in.
                instrumentTile.ctaButton.eventAttr.putAll(instrumentTile.tileAttr);
            }
            actionableView.setTag(R.id.key_type_click, "button");
            actionableView.setTag(R.id.key_type_object, instrumentTile.ctaButton);
            actionables[0] = actionableView;

            // The tile itself carries tileAction so that a tap outside the button can be handled
            // too.
            tileView.setTag(R.id.key_type_object, instrumentTile.tileAction);
        }

        return actionables;
    }

    @Override
    public View getInfoView(ViewGroup tileView, PaymentInstrument.InstrumentTile instrumentTile) {
        View info = tileView.findViewById(R.id.info_icon);

        // The icon is visible only when textInfo was non-null at inflation, so textInfo can be
        // dereferenced here for the same tile.
        if (info.getVisibility() == View.VISIBLE) {
            // This shares the tileAttr map itself, so later changes to one are seen through the
            // other.
            instrumentTile.textInfo.eventAttr = instrumentTile.tileAttr;
            info.setTag(R.id.key_type_click, "info");
            info.setTag(R.id.key_type_object, instrumentTile.textInfo);
            return info;
        }
        return null;
    }
}
