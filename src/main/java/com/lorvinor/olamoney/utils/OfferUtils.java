/*
 * Reads coupon lists from the session and builds coupon image URLs from the session's offer base
 * path.
 */
package com.lorvinor.olamoney.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.SessionInfo;
import com.lorvinor.olamoneyrest.models.Coupon;

import java.util.List;

public class OfferUtils {

    public enum CouponType {
        ALL,
        NEAR
    }

    public static List<Coupon> getOffers(Context context, CouponType couponType) {
        SessionInfo sessionInfo = SessionInfo.getInstance(context);
        // NEAR returns the near-coupon list; ALL, and null as well, fall through to the full list.
        if (couponType == CouponType.NEAR) {
            return sessionInfo.getNearCouponsList();
        } else {
            return sessionInfo.getAllCouponsList();
        }
    }

    public static String getImagePath(Context context, Coupon coupon) {
        if (coupon == null) return null;
        if (TextUtils.isEmpty(coupon.imageName)) return null;
        // Needs an image name, plus either an image path or a name to derive a path from.
        if (TextUtils.isEmpty(coupon.name) && TextUtils.isEmpty(coupon.imagePath)) return null;

        SessionInfo sessionInfo = SessionInfo.getInstance(context);
        // The base path must be non-empty and start with "http", which also admits "https";
        // otherwise the result is null.
        if (!TextUtils.isEmpty(sessionInfo.getOfferBasePath())
                && sessionInfo.getOfferBasePath().startsWith("http")) {

            String imagePath = coupon.imagePath;
            if (TextUtils.isEmpty(imagePath)) {
                // Falls back to the coupon name with spaces removed; for example, "Super Saver"
                // becomes "SuperSaver".
                imagePath = coupon.name.replaceAll(" ", "");
            }
            String basePath = sessionInfo.getOfferBasePath();
            if (!basePath.endsWith("/")) {
                basePath = basePath + "/";
            }
            // Result has the form base/imagePath/<device dpi>/imageName.
            return basePath + imagePath + "/" + Utils.getDeviceDpi(context) + "/" + coupon.imageName;
        }
        return null;
    }

    /**
     * Returns the same drawable whatever coupon is passed, null included.
     */
    public static int getDefaultDrawable(Coupon coupon) {
        return R.drawable.offer_default;
    }
}
