package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * A payment instrument block of the dashboard: a styled header, an optional highlight label and
 * its tiles. Each tile's type picks the TileStrategy that draws it.
 */
public class PaymentInstrument {
    public String header;
    public Highlight highlight;
    public InstrumentTile[] tiles;

    public static class Highlight {
        public String text;
        public String text_color;
        public String bg_color;
    }

    public static class Gradient {
        public String[] colors;
    }

    public static class InstrumentTile {
        public String type;
        public String header;
        public String text;
        public String icon;
        public Gradient bg_gradient;

        @SerializedName("boundary_color")
        public String boundaryColor;

        @SerializedName("cta_button")
        public NetworkButton ctaButton;

        @SerializedName("text_info")
        public InterceptionDetail textInfo;

        @SerializedName("tile_action")
        public NetworkAction tileAction;

        @SerializedName("tile_attr")
        public HashMap<String, String> tileAttr;
    }
}
