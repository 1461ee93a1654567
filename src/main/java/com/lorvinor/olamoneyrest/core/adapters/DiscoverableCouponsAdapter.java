/*
 * Supplies the two pages of a coupon-code pager. Position 0 is a promo code page built from the
 * given promo codes, selected code, amount, type, biller id and payment type. Every other position
 * is a recharge code page. Each fragment is created on its first getItem request and kept in a
 * field, so later requests for that page return the same instance. Tab titles come from string
 * resources through the context that the constructor checks for null.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.fragments.PromoCodeFragment;
import com.lorvinor.olamoneyrest.core.fragments.RechargeCodeFragment;
import com.lorvinor.olamoneyrest.models.responses.PromoCode;

import java.util.ArrayList;

public class DiscoverableCouponsAdapter extends FragmentStatePagerAdapter {

    /**
     * Titles are indexed by page position, so their order must match getItem: promo code first,
     * recharge code second.
     */
    private static final int[] TAB_TITLE = { R.string.promo_code, R.string.recharge_code };
    /**
     * Fixed page count returned by getCount; any page beyond TAB_TITLE's length would get the
     * fallback title.
     */
    private static final int TOTAL_CODE_TYPES = 2;
    private final String mBillerId, mType,  mServicePaymentType;
    private Context mContext;
    /**
     * Page fragments cached here after getItem creates them.
     */
    private PromoCodeFragment mPromoCodeFragment;
    private RechargeCodeFragment mRechargeCodeFragment;
    private ArrayList<PromoCode> mPromoCodes;
    private String mSelectedCode, mAmount;

    /**
     *
     * @param fm : Fragment manager from the activity.
     * @param context : Must not be null.
     * @throws IllegalArgumentException if context is null
     */
    public DiscoverableCouponsAdapter(FragmentManager fm, Context context,
                                      ArrayList<PromoCode> promoCodes, String selectedCode,
                                      String amount, String type, String billerId,
                                      String servicePaymentType) throws IllegalArgumentException {
        super(fm);
        if (context == null) {
            throw new IllegalArgumentException("Context passed was null");
        }
        mContext = context;
        mPromoCodes = promoCodes;
        mSelectedCode = selectedCode;
        mAmount = amount;
        mType = type;
        mBillerId = billerId;
        mServicePaymentType = servicePaymentType;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                if (null == mPromoCodeFragment) {
                    // Built once from the constructor's values; nothing in this adapter updates
                    // the fragment afterwards.
                    mPromoCodeFragment = PromoCodeFragment.newInstance(
                            mPromoCodes, mSelectedCode, mAmount, mType, mBillerId, mServicePaymentType,
                            true);
                }
                fragment = mPromoCodeFragment;
                break;
            // Every position other than 0 maps to the recharge page.
            default:
                if (null == mRechargeCodeFragment) {
                    mRechargeCodeFragment = RechargeCodeFragment.newInstance();
                }
                fragment = mRechargeCodeFragment;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title;
        Resources res = mContext.getResources();

        try {
            // A position outside the array, such as 2 or -1, throws
            // ArrayIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException, and the tab
            // gets the literal title "Untitled".
            title = res.getString(TAB_TITLE[position]);
        } catch (IndexOutOfBoundsException e) {
            title = "Untitled";
        }
        return title;
    }

    @Override
    public int getCount() {
        return TOTAL_CODE_TYPES;
    }
}
