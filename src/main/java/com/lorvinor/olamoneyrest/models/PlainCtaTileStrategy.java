/*
 * A TileStrategy that draws a payment instrument tile as a plain call-to-action row and makes that
 * row the click target. getInflatedView builds the view from the tile's header, text and optional
 * icon. getActionableView then finds the CTA layout inside the tile view and tags it with the
 * tile's action, after merging the tile's attributes into the action's event attributes. There is
 * no separate info view.
 */
package com.lorvinor.olamoneyrest.models;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.HashMap;

public class PlainCtaTileStrategy implements TileStrategy {

    @Override
    public View getInflatedView(PaymentInstrument.InstrumentTile
                                        instrumentTile, LayoutInflater inflater, ViewGroup parent) {
        // The parent is passed only for layout parameters; the view is not attached, so the caller
        // must add it.
        View rootView = inflater.inflate(R.layout.payment_tile_plain_cta, parent, false);

        TextView info = (TextView) rootView.findViewById(R.id.bold_text);
        info.setText(Utils.getStyledString(inflater.getContext(), instrumentTile.header));

        //Description
        TextView desc = (TextView) rootView.findViewById(R.id.description_text);
        // An empty or null text hides the description; otherwise the text is trimmed before
        // styling.
        if (TextUtils.isEmpty(instrumentTile.text))
            desc.setVisibility(View.GONE);
        else
            desc.setText(Utils.getStyledString(inflater.getContext(), instrumentTile.text.trim()));

        // Only a tile with an icon URL shows the icon, which replaces the separator. A grey circle
        // stays in place while Glide loads the formatted URL.
        if (!TextUtils.isEmpty(instrumentTile.icon)) {
            //Icon
            rootView.findViewById(R.id.separator).setVisibility(View.GONE);
            rootView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
            Glide.with(parent)
                    .load(formatIconUrl(inflater.getContext(), instrumentTile.icon))
                    .apply(RequestOptions.placeholderOf(R.drawable.circle_grey))
                    .into((ImageView) rootView.findViewById(R.id.icon));
        }

        return rootView;
    }

    @Override
    public View[] getActionableView(ViewGroup parentView, PaymentInstrument.InstrumentTile tile) {
        View view = parentView.findViewById(R.id.plain_cta_layout);
        // The map is created only when an action exists without one, so the putAll below never
        // meets a null map. Tile attributes overwrite action attributes with the same key, and a
        // repeated call merges into the same map again.
        if (tile.tileAction != null && tile.tileAction.eventAttr == null) {
            tile.tileAction.eventAttr = new HashMap<>();
        }
        if (tile.tileAction != null && tile.tileAttr != null) {
            tile.tileAction.eventAttr.putAll(tile.tileAttr);
        }
        // The two tags give the click handler the kind "action" and the action object, which is
        // null when the tile has none.
        view.setTag(R.id.key_type_click, "action");
        view.setTag(R.id.key_type_object, tile.tileAction);
        return new View[]{view};

    }

    @Override
    public View getInfoView(ViewGroup tileView, PaymentInstrument.InstrumentTile tile) {
        // Always null, since this tile has no info view.
        return null;
    }


}
