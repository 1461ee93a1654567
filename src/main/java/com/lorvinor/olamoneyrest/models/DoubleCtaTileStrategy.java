/*
 * Renders a payment tile that has a tap area and an optional call-to-action button.
 * getInflatedView builds the row, loads the icon with Glide, and hides the description, button and
 * separator when their text is empty. getActionableView then reads the button's visibility to
 * choose which views to report. It tags each one with a click kind and the object to act on, and
 * merges the tile's tileAttr into the event attributes. getInfoView returns null.
 */
package com.lorvinor.olamoneyrest.models;

import android.graphics.Color;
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

public class DoubleCtaTileStrategy implements TileStrategy {

    @Override
    public View getInflatedView(PaymentInstrument.InstrumentTile tile, LayoutInflater layoutInflater,
                                ViewGroup parent) {
        // attachToRoot is false, so the caller must add the returned view to parent.
        View tileView = layoutInflater.inflate(R.layout.payment_tile_double_cta, parent, false);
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

        TextView btn = tileView.findViewById(R.id.btn);
        // A null ctaButton or empty button text hides both the button and the separator. That
        // hidden state also keeps the button out of the actionable array later.
        if (tile.ctaButton == null || TextUtils.isEmpty(tile.ctaButton.text)) {
            btn.setVisibility(View.GONE);
            tileView.findViewById(R.id.separator).setVisibility(View.GONE);
        } else {
            btn.setText(tile.ctaButton.text);
            Utils.setStrokeColor(btn, "#61b72f", Color.GREEN);
        }
        return tileView;
    }

    @Override
    public View[] getActionableView(ViewGroup tileView,PaymentInstrument.InstrumentTile tile) {

        View btn = tileView.findViewById(R.id.btn);
        View tile_layout = tileView.findViewById(R.id.tile);
        // slot 0 holds the button (left null when hidden), slot 1 the tile
        View[] actionables = new View[2];

        // This must run after getInflatedView on the same view, because the visibility set there
        // is the only sign that the button exists.
        if(btn.getVisibility()==View.VISIBLE){
            actionables[0] = btn;
            btn.setTag(R.id.key_type_click, "button");
            btn.setTag(R.id.key_type_object, tile.ctaButton);
        }



        // The merge runs even when the button is hidden, as long as ctaButton is non-null. putAll
        // overwrites keys that share a name, so a tileAttr of {screen=home} replaces an existing
        // screen entry.
        if(tile.ctaButton!=null && tile.ctaButton.eventAttr ==null)
            tile.ctaButton.eventAttr =new HashMap<String,String>() ;

        if(tile.ctaButton!=null && tile.tileAttr != null) {
            tile.ctaButton.eventAttr.putAll(tile.tileAttr);
        }

        tile_layout.setTag(R.id.key_type_click, "action");
        tile_layout.setTag(R.id.key_type_object, tile.tileAction);
        if(tile.tileAction!=null  &&tile.tileAction.eventAttr == null)
            tile.tileAction.eventAttr =new HashMap<String,String>() ;

        if(tile.tileAction!=null && tile.tileAttr != null) {
            tile.tileAction.eventAttr.putAll(tile.tileAttr);
        }


        actionables[1] = tile_layout;
        // The root view also carries tileAction under key_type_object, separate from the tag on
        // the inner tile layout.
        tileView.setTag(R.id.key_type_object, tile.tileAction);



        return actionables;
    }

    @Override
    public View getInfoView(ViewGroup tileView,PaymentInstrument.InstrumentTile tile) {
        return null;
    }

}
