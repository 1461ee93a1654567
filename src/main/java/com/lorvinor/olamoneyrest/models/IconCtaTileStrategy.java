/*
 * Renders a payment tile with an icon, styled text and an optional button. Styling goes through
 * Utils.setStyledString with the StyledStringViewModel given at construction, which is null when
 * the no-argument constructor is used. getInflatedView hides the button when it has no text.
 * getActionableView tags a visible button with ctaButton after merging tileAttr into its event
 * attributes, then tags the root with tileAction and returns null instead of an array. getInfoView
 * returns null.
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
import com.lorvinor.olamoneyrest.core.viewmodel.StyledStringViewModel;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.HashMap;

public class IconCtaTileStrategy implements TileStrategy{

    public StyledStringViewModel mViewModel;
    public IconCtaTileStrategy(){

    }

    public IconCtaTileStrategy(StyledStringViewModel model){
        mViewModel = model;
    }

    @Override
    public View getInflatedView(PaymentInstrument.InstrumentTile tile,LayoutInflater layoutInflater,ViewGroup parent){
        View tileView = layoutInflater.inflate(R.layout.payment_tile_icon_cta, parent,false);

        Glide.with(parent)
                .load(formatIconUrl(layoutInflater.getContext(),tile.icon))
                .apply(RequestOptions.placeholderOf(R.drawable.circle_grey))
                .into((ImageView) tileView.findViewById(R.id.icon));


        Utils.setStyledString((TextView)tileView.findViewById(R.id.bold_text), tile.header, mViewModel);
        TextView description = tileView.findViewById(R.id.description_text);
        if(TextUtils.isEmpty(tile.text)){
            description.setVisibility(View.GONE);
        }else{
            Utils.setStyledString(description, tile.text.trim(), mViewModel);
        }

        TextView btn=tileView.findViewById(R.id.btn);
        // A null ctaButton or empty text hides the button, and getActionableView then skips it
        // entirely.
        if(tile.ctaButton==null || TextUtils.isEmpty(tile.ctaButton.text)){
            btn.setVisibility(View.GONE);
        }else{
            btn.setText(tile.ctaButton.text);
        }
        return tileView;
    }

    @Override
    public View[] getActionableView(ViewGroup tileView,PaymentInstrument.InstrumentTile tile) {

        View btn=tileView.findViewById(R.id.btn);

        // This relies on getInflatedView having set the visibility. The attribute merge happens
        // only for a visible button, so a hidden button's ctaButton.eventAttr is left untouched.
        if(btn.getVisibility()==View.VISIBLE){
            if(tile.ctaButton!=null && tile.ctaButton.eventAttr ==null)
                tile.ctaButton.eventAttr =new HashMap<String,String>() ;

            if(tile.ctaButton!=null && tile.tileAttr != null) {
                tile.ctaButton.eventAttr.putAll(tile.tileAttr);
            }

            btn.setTag(R.id.key_type_click, "button");
            btn.setTag(R.id.key_type_object, tile.ctaButton);
        }

        // The tile's action is stored only as a tag on the root view and is not returned.
        tileView.setTag(R.id.key_type_object, tile.tileAction);

        return null;
    }

    @Override
    public View getInfoView(ViewGroup tileView,PaymentInstrument.InstrumentTile tile) {
        return null;
    }

}
