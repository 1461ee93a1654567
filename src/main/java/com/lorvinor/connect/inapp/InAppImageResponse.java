package com.lorvinor.connect.inapp;

import android.graphics.Bitmap;

/**
 * A downloaded image handed to a DataRequester, with the tag it was requested under (for example
 * "HEADER_IMAGE"), so one requester can tell several images apart.
 */
public class InAppImageResponse {
    private final String mId;
    private final Bitmap mBitmap;

    public InAppImageResponse(String id, Bitmap bitmap) {
        mId = id;
        mBitmap = bitmap;
    }

    public String getId() {
        return mId;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
