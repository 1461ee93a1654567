/*
 * Renders a flat payment tile with an icon, a styled header and an optional description, tapped as
 * a whole. getInflatedView builds the view. getActionableView returns the single flat_layout view,
 * tagged as an action carrying tileAction, after the tile's tileAttr is merged into its eventAttr.
 * getInfoView returns null.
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

public class FlatTileStrategy implements TileStrategy {

    @Override
    public View getInflatedView(PaymentInstrument.InstrumentTile tile, LayoutInflater layoutInflater,
                                ViewGroup parent) {
        // The view is inflated without attaching to parent, so the caller adds the returned view.
        View tileView = layoutInflater.inflate(R.layout.payment_tile_flat, parent, false);

        Glide.with(parent)
                .load(formatIconUrl(layoutInflater.getContext(), tile.icon))
                .apply(RequestOptions.placeholderOf(R.drawable.circle_grey))
                .into((ImageView) tileView.findViewById(R.id.icon));

        ((TextView) tileView.findViewById(R.id.bold_text)).setText(Utils.getStyledString(layoutInflater.getContext(), tile.header));
        TextView description = tileView.findViewById(R.id.description_text);
        if (TextUtils.isEmpty(tile.text)) {
            description.setVisibility(View.GONE);
        } else {
            description.setText(Utils.getStyledString(layoutInflater.getContext(), tile.text.trim()));
        }

        return tileView;
    }

    @Override
    public View[] getActionableView(ViewGroup tileView,PaymentInstrument.InstrumentTile tile) {

        View flat_layout = tileView.findViewById(R.id.flat_layout);
        View[] actionables = new View[]{flat_layout};
        // Creating the map first keeps putAll from hitting a null eventAttr. Keys in tileAttr
        // overwrite any keys of the same name already there.
        if(tile.tileAction!=null && tile.tileAction.eventAttr == null)
            tile.tileAction.eventAttr =new HashMap<String,String>() ;

        if(tile.tileAction!=null && tile.tileAttr != null) {
            tile.tileAction.eventAttr.putAll(tile.tileAttr);
        }

        // The string tag marks the kind of click. The object tag holds tileAction, which is null
        // when the tile has none.
        flat_layout.setTag(R.id.key_type_click, "action");
        flat_layout.setTag(R.id.key_type_object, tile.tileAction);

        return actionables;
    }


    @Override
    public View getInfoView(ViewGroup tileView,PaymentInstrument.InstrumentTile tile) {
        return null;
    }

}
