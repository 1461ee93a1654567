package com.lorvinor.olamoney.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lorvinor.olamoney.models.CouponDeepLink;
import com.lorvinor.olamoney.models.DeepLink;
import com.lorvinor.olamoneyrest.models.Coupon;

public class DeepLinkHelper {

    public static CouponDeepLink getCouponDeepLink(Context context, Coupon coupon) {
        // A null context or coupon gives null, which DeepLinkHandler.launch treats as nothing to
        // start.
        if (context != null && coupon != null) {
            return new CouponDeepLink(context, coupon);
        }
        return null;
    }

    public static boolean isValidDeepLink(String deepLinkUri) {
        if (!TextUtils.isEmpty(deepLinkUri)) {
            // Null or empty strings are invalid without being parsed.
            return isValidUri(Uri.parse(deepLinkUri));
        }
        return false;
    }

    public static boolean isValidUri(Uri uri) {
        DeepLink.TYPE type = getDeepLinkType(uri);
        return type != null;
    }

    public static DeepLink.TYPE getDeepLinkType(String deepLinkUri) {
        if (!TextUtils.isEmpty(deepLinkUri)) {
            return getDeepLinkType(Uri.parse(deepLinkUri));
        }
        return null;
    }

    private static DeepLink.TYPE getDeepLinkType(Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        if ("olamoney".equals(scheme)
                && "app".equals(host)
                && "/internal".equals(path)) {
            return DeepLink.TYPE.INTERNAL;
        } else if ("olamoney".equals(scheme)
                && "app".equals(host)
                && "/launch".equals(path)) {
            return DeepLink.TYPE.EXTERNAL;
        } else if (Utils.isBranchUri(uri)) {
            return DeepLink.TYPE.EXTERNAL;
        }
        return null;
    }

    public static boolean hasLandingPage(String deepLinkUri) {
        if (!TextUtils.isEmpty(deepLinkUri)) {
            Uri uri = Uri.parse(deepLinkUri);
            // True only when landing_page is present and non-empty; "?landing_page=" gives false.
            return !TextUtils.isEmpty(uri.getQueryParameter(Constants.DeepLink.Uri.LANDING_PAGE));
        }
        return false;
    }

}
