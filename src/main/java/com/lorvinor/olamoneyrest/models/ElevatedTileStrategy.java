/*
 * Renders an elevated payment tile whose whole body is one tap target. getInflatedView inflates
 * the layout, loads the icon through Glide with a grey placeholder, styles the header and text,
 * and applies the tile's background gradient. getActionableView returns the single layout view
 * tagged with tileAction, after merging tileAttr into its event attributes. getInfoView returns
 * null.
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

public class ElevatedTileStrategy implements TileStrategy{

    @Override
    public View getInflatedView(PaymentInstrument.InstrumentTile tile,LayoutInflater layoutInflater,ViewGroup parent){

        View tileView = layoutInflater.inflate(R.layout.payment_tile_elevated, parent,false);
        Glide.with(parent)
                .load(formatIconUrl(layoutInflater.getContext(),tile.icon))
                .apply(RequestOptions.placeholderOf(R.drawable.circle_grey))
                .into((ImageView) tileView.findViewById(R.id.icon));


        ((TextView)tileView.findViewById(R.id.bold_text)).setText(Utils.getStyledString(layoutInflater.getContext(),tile.header));
        TextView description = tileView.findViewById(R.id.description_text);
        // Null or empty text hides the description; otherwise the text is trimmed before styling.
        if(TextUtils.isEmpty(tile.text)){
            description.setVisibility(View.GONE);
        }else{
            description.setText(Utils.getStyledString(layoutInflater.getContext(),tile.text.trim()));
        }

        // The gradient is applied only when both bg_gradient and its colors are present. Otherwise
        // the layout keeps its own background.
        if(tile.bg_gradient!=null && tile.bg_gradient.colors!=null){
            Utils.applyGradient(tileView,tile.bg_gradient);
        }

        return tileView;
    }

    @Override
    public View[] getActionableView(ViewGroup tileView,PaymentInstrument.InstrumentTile tile) {


        View tile_layout  = tileView.findViewById(R.id.elevated_layout);
        View[] actionables=new View[]{tile_layout};


        // eventAttr is created first so that putAll has a map to fill. With a null tileAction
        // nothing is merged, and the tag below stores null.
        if(tile.tileAction!=null && tile.tileAction.eventAttr == null)
            tile.tileAction.eventAttr =new HashMap<String,String>() ;

        if(tile.tileAction!=null && tile.tileAttr != null) {
            tile.tileAction.eventAttr.putAll(tile.tileAttr);
        }

        tile_layout.setTag(R.id.key_type_click, "action");
        tile_layout.setTag(R.id.key_type_object, tile.tileAction);

        return actionables;
    }

    @Override
    public View getInfoView(ViewGroup tileView,PaymentInstrument.InstrumentTile tile) {
        return null;
    }

}
