/*
 * Builds the alert-style payment tile and marks its clickable part. getInflatedView inflates the
 * alert layout and loads the icon through Glide with a grey circle placeholder. It then sets the
 * styled header and optional description, and applies a gradient and border only when the tile
 * supplies them. getActionableView returns the elevated layout as the single click target, tagged
 * with the tile's action, after merging the tile attributes into that action's event attributes.
 * getInfoView returns null, so this tile has no info view.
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

/**
 * Class to handle Alert tile
 */
public class AlertTileStrategy implements TileStrategy {
    @Override
    public View getInflatedView(PaymentInstrument.InstrumentTile instrumentTile, LayoutInflater inflater, ViewGroup parent) {
        // Inflated with attachToRoot false, so the caller is left to add the view to parent.
        View alertView =  inflater.inflate(R.layout.payment_tile_alert, parent, false);

        //Process the icon
        ImageView icon = (ImageView)alertView.findViewById(R.id.icon);

        Glide.with(parent).load(formatIconUrl(inflater.getContext(), instrumentTile.icon)).apply(RequestOptions.placeholderOf(R.drawable.circle_grey)).into(icon);

        //Process the header
        TextView header = (TextView)alertView.findViewById(R.id.bold_text);
        header.setText(Utils.getStyledString(inflater.getContext(), instrumentTile.header));

        //Process the description
        TextView description = (TextView)alertView.findViewById(R.id.description_text);
        // A null or empty text hides the description entirely. Otherwise the text is trimmed
        // before styling.
        if(TextUtils.isEmpty(instrumentTile.text)){
            description.setVisibility(View.GONE);
        } else {
            description.setText(Utils.getStyledString(inflater.getContext(), instrumentTile.text.trim()));
        }

        // The gradient is applied only when both the gradient object and its colors are present.
        if(instrumentTile.bg_gradient != null && instrumentTile.bg_gradient.colors != null) {
            Utils.applyGradient(alertView, instrumentTile.bg_gradient);
        }

        if(instrumentTile.boundaryColor != null) {
            Utils.setStrokeColor(alertView, instrumentTile.boundaryColor, Color.RED);
        }
        return alertView;
    }

    @Override
    public View[] getActionableView(ViewGroup inflatedView, PaymentInstrument.InstrumentTile tileTo) {
        View alertView = inflatedView.findViewById(R.id.elevated_layout);
        View[] retval = new View[1];
        retval[0] = alertView;
        // Creates eventAttr before putAll, so the merge cannot hit a null map. The merge changes
        // the tile's own action object, and tileAttr values overwrite eventAttr entries that share
        // a key.
        if(tileTo.tileAction!=null && tileTo.tileAction.eventAttr==null){
            tileTo.tileAction.eventAttr=new HashMap<String,String>();
        }
        if(tileTo.tileAction!=null && tileTo.tileAttr!=null) {
            tileTo.tileAction.eventAttr.putAll(tileTo.tileAttr);
        }
        // Both tags are set even when tileAction is null, in which case the object tag holds null.
        alertView.setTag(R.id.key_type_click, "action");
        alertView.setTag(R.id.key_type_object, tileTo.tileAction);
        return retval;
    }

    @Override
    public View getInfoView(ViewGroup inflatedView, PaymentInstrument.InstrumentTile tileTo) {
        return null;
    }
}
