/*
 * Pages three send-pay tabs in a FragmentStatePagerAdapter: tab 0 shows either a QR code or a
 * merchant ID fragment, tab 1 a payment code and tab 2 a P2P transfer. Each fragment is created on
 * first request and cached in a field. showMerchantCodeFragment and showQRFragment swap the cached
 * tab 0 fragment, set mItemChanged and notify the pager. getItemPosition then reports the old tab
 * 0 page as gone, so the pager calls getItem again and picks up the new fragment.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.fragments.MerchantIdFragment;
import com.lorvinor.olamoneyrest.core.fragments.P2PTransferFragment;
import com.lorvinor.olamoneyrest.core.fragments.PaymentCodeFragment;
import com.lorvinor.olamoneyrest.core.fragments.QRCodeFragment;

public class SendPayAdapter extends FragmentStatePagerAdapter {
    /**
     * Indexed by page position, so the order must match the cases in getItem.
     */
    private final static int[] TAB_TITLE = new int[]{
            R.string.by_code,
            R.string.by_pin,
            R.string.by_mobile_no
    };
    /** stores total number of send pay options */
    private final static int TOTAL_PAY_TYPES = TAB_TITLE.length;

    private P2PTransferFragment mP2PTransferFragment;
    private Fragment mQRCodeFragment;
    private PaymentCodeFragment mPaymentCodeFragment;
    /**
     * Set by a tab 0 swap and cleared by getItemPosition once it has reported the old page as
     * gone.
     */
    private boolean mItemChanged;
    private boolean mMerchantIdFragmentShown;
    private Context mContext;

    public SendPayAdapter(FragmentManager fm,
                          Context context) throws IllegalArgumentException {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: {
                if (mQRCodeFragment == null)
                    mQRCodeFragment = QRCodeFragment.newInstance();
                return mQRCodeFragment;
            }
            case 1: {
                if (mPaymentCodeFragment == null)
                    mPaymentCodeFragment = PaymentCodeFragment.getInstance();
                return mPaymentCodeFragment;
            }
            case 2: {
                // The P2P arguments are set once, at creation, keeping any arguments newInstance
                // already put there and adding the transfer type 2 and a hidden toolbar.
                if (mP2PTransferFragment == null) {
                    mP2PTransferFragment = P2PTransferFragment.newInstance();
                    Bundle bundle;
                    if(mP2PTransferFragment.getArguments() == null) {
                        bundle = new Bundle();
                    } else {
                        bundle = mP2PTransferFragment.getArguments();
                    }
                    bundle.putSerializable("p2p_type", 2);
                    bundle.putBoolean("show_toolbar", false);
                    mP2PTransferFragment.setArguments(bundle);
                }
                return mP2PTransferFragment;
            }
            default:
                // Not reached through the pager, since getCount limits positions to 0, 1 and 2.
                return new Fragment();
        }
    }

    @Override
    public int getCount() {
        return TOTAL_PAY_TYPES;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        try {
            // A position outside the table throws ArrayIndexOutOfBoundsException, a subclass of
            // IndexOutOfBoundsException, so it falls back to "Untitled".
            return mContext.getResources().getString(TAB_TITLE[position]);
        } catch (IndexOutOfBoundsException ignored) {
            //Failsafe for default title
            return "Untitled";
        }
    }

    public void showMerchantCodeFragment() {
        // The old tab 0 fragment stays attached until the pager asks getItemPosition about it
        // after the notify below.
        mQRCodeFragment = MerchantIdFragment.newInstance();
        mMerchantIdFragmentShown = true;
        mItemChanged = true;
        notifyDataSetChanged();
    }

    public void showQRFragment() {
        mQRCodeFragment = QRCodeFragment.newInstance();
        mMerchantIdFragmentShown = false;
        mItemChanged = true;
        notifyDataSetChanged();
    }

    public boolean isMerchantIdFragmentShown() {
        return mMerchantIdFragmentShown;
    }

    /**
     * Returns POSITION_NONE for the replaced tab 0 page after a tab 0 swap, so the pager recreates
     * that page. The flag then clears, and later queries get the default answer.
     */
    @Override
    public int getItemPosition(Object object) {
        // The object != mQRCodeFragment check keeps the new tab 0 fragment from being dropped;
        // tabs 1 and 2 always get the default answer, which leaves their pages in place.
        if (mItemChanged && object != mQRCodeFragment
                && (object instanceof QRCodeFragment || object instanceof MerchantIdFragment)) {
            mItemChanged = false;
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }
}
