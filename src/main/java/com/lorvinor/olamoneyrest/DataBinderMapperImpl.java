/*
 * Maps layout resource ids and view tags to the binding classes of the data binding library. A
 * static SparseIntArray turns each R.layout id into a local number from 1 to 23. getDataBinder
 * switches on that number, checks that the root view's tag equals the expected "layout/<name>_0"
 * string and constructs the matching binding. getLayoutId runs the other way, from tag string to
 * R.layout id, through a HashMap held in a nested class, and convertBrIdToString turns the BR
 * variable ids back into names. The layout tables, the switch and the tag strings must all list
 * the same 23 layouts under matching names for both directions to agree.
 */
package com.lorvinor.olamoneyrest;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.databinding.ActivityCabsTwoFactorBindingImpl;
import com.lorvinor.olamoneyrest.databinding.ActivityPaymentBindingImpl;
import com.lorvinor.olamoneyrest.databinding.ActivityPitchPageBindingImpl;
import com.lorvinor.olamoneyrest.databinding.ActivityPlpitchPageBindingImpl;
import com.lorvinor.olamoneyrest.databinding.ActivityTemperoryTransactionBindingImpl;
import com.lorvinor.olamoneyrest.databinding.AmountPayableBottomsheetBindingImpl;
import com.lorvinor.olamoneyrest.databinding.BottomsheetProgressBindingImpl;
import com.lorvinor.olamoneyrest.databinding.CustomAmountPopupWindowBindingImpl;
import com.lorvinor.olamoneyrest.databinding.DialogBillDetailsConfirmBindingImpl;
import com.lorvinor.olamoneyrest.databinding.DialogCameraFailiureBindingImpl;
import com.lorvinor.olamoneyrest.databinding.FragmentAboutBindingImpl;
import com.lorvinor.olamoneyrest.databinding.FragmentAllowPermissionBindingImpl;
import com.lorvinor.olamoneyrest.databinding.FragmentPaymentPendingBindingImpl;
import com.lorvinor.olamoneyrest.databinding.FragmentPitchPageIntroBindingImpl;
import com.lorvinor.olamoneyrest.databinding.FragmentPlPitchBindingImpl;
import com.lorvinor.olamoneyrest.databinding.FragmentReceiptBindingImpl;
import com.lorvinor.olamoneyrest.databinding.FragmentTransactionOtpBindingImpl;
import com.lorvinor.olamoneyrest.databinding.LayoutAllowPermissionLayoutBindingImpl;
import com.lorvinor.olamoneyrest.databinding.LayoutCameraErrorBindingImpl;
import com.lorvinor.olamoneyrest.databinding.LayoutMoneyTransferPitchPageBindingImpl;
import com.lorvinor.olamoneyrest.databinding.LayoutPitchPageFaqBindingImpl;
import com.lorvinor.olamoneyrest.databinding.LayoutPitchPageTopBindingImpl;
import com.lorvinor.olamoneyrest.databinding.PaymentFailureBottomsheetBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each lookup answers only for the 23 layouts registered here. For anything else it returns null
 * or 0, so the caller can fall back to the mappers that collectDependencies returns.
 */
@SuppressWarnings("unchecked")
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Keys are R.layout ids and values are the local constants below. SparseIntArray.get returns 0
     * for a missing key, so 0 means a layout this mapper does not know. That is why every local
     * constant starts at 1 and why callers test for a value greater than 0. The capacity of 23
     * equals the number of entries put in the static block.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(23);

    /**
     * Each local constant is a switch label in getDataBinder, so the values must be distinct and
     * positive; they run from 1 to 23 with no gaps.
     */
    private static final int LAYOUT_ACTIVITYCABSTWOFACTOR = 1;

    private static final int LAYOUT_ACTIVITYPAYMENT = 2;

    private static final int LAYOUT_ACTIVITYPITCHPAGE = 3;

    private static final int LAYOUT_ACTIVITYPLPITCHPAGE = 4;

    private static final int LAYOUT_ACTIVITYTEMPERORYTRANSACTION = 5;

    private static final int LAYOUT_AMOUNTPAYABLEBOTTOMSHEET = 6;

    private static final int LAYOUT_BOTTOMSHEETPROGRESS = 7;

    private static final int LAYOUT_CUSTOMAMOUNTPOPUPWINDOW = 8;

    private static final int LAYOUT_DIALOGBILLDETAILSCONFIRM = 9;

    private static final int LAYOUT_DIALOGCAMERAFAILIURE = 10;

    private static final int LAYOUT_FRAGMENTABOUT = 11;

    private static final int LAYOUT_FRAGMENTALLOWPERMISSION = 12;

    private static final int LAYOUT_FRAGMENTPAYMENTPENDING = 13;

    private static final int LAYOUT_FRAGMENTPITCHPAGEINTRO = 14;

    private static final int LAYOUT_FRAGMENTPLPITCH = 15;

    private static final int LAYOUT_FRAGMENTRECEIPT = 16;

    private static final int LAYOUT_FRAGMENTTRANSACTIONOTP = 17;

    private static final int LAYOUT_LAYOUTALLOWPERMISSIONLAYOUT = 18;

    private static final int LAYOUT_LAYOUTCAMERAERROR = 19;

    private static final int LAYOUT_LAYOUTMONEYTRANSFERPITCHPAGE = 20;

    private static final int LAYOUT_LAYOUTPITCHPAGEFAQ = 21;

    private static final int LAYOUT_LAYOUTPITCHPAGETOP = 22;

    private static final int LAYOUT_PAYMENTFAILUREBOTTOMSHEET = 23;

    static {
        // Runs once when the class loads. Adding a layout needs four matching edits: an entry
        // here, a new positive constant, a case in getDataBinder, and a tag entry in
        // InnerLayoutIdLookup.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_cabs_two_factor, LAYOUT_ACTIVITYCABSTWOFACTOR);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_payment, LAYOUT_ACTIVITYPAYMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_pitch_page, LAYOUT_ACTIVITYPITCHPAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_plpitch_page, LAYOUT_ACTIVITYPLPITCHPAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_temperory_transaction, LAYOUT_ACTIVITYTEMPERORYTRANSACTION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.amount_payable_bottomsheet, LAYOUT_AMOUNTPAYABLEBOTTOMSHEET);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottomsheet_progress, LAYOUT_BOTTOMSHEETPROGRESS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.custom_amount_popup_window, LAYOUT_CUSTOMAMOUNTPOPUPWINDOW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_bill_details_confirm, LAYOUT_DIALOGBILLDETAILSCONFIRM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_camera_failiure, LAYOUT_DIALOGCAMERAFAILIURE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_about, LAYOUT_FRAGMENTABOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_allow_permission, LAYOUT_FRAGMENTALLOWPERMISSION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_payment_pending, LAYOUT_FRAGMENTPAYMENTPENDING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_pitch_page_intro, LAYOUT_FRAGMENTPITCHPAGEINTRO);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_pl_pitch, LAYOUT_FRAGMENTPLPITCH);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_receipt, LAYOUT_FRAGMENTRECEIPT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_transaction_otp, LAYOUT_FRAGMENTTRANSACTIONOTP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_allow_permission_layout, LAYOUT_LAYOUTALLOWPERMISSIONLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_camera_error, LAYOUT_LAYOUTCAMERAERROR);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_money_transfer_pitch_page, LAYOUT_LAYOUTMONEYTRANSFERPITCHPAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_pitch_page_faq, LAYOUT_LAYOUTPITCHPAGEFAQ);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_pitch_page_top, LAYOUT_LAYOUTPITCHPAGETOP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.payment_failure_bottomsheet, LAYOUT_PAYMENTFAILUREBOTTOMSHEET);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Gives 0 for any layout id missing from the table, which routes the call straight to the
        // final return null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // The tag is read only after the layout is known to be one of these, so views of other
            // layouts need no tag at all.
            final Object tag = view.getTag();
            if (tag == null) {
                // A registered layout whose root view carries no tag cannot be checked against its
                // expected string, so the call fails here rather than building a binding.
                throw new RuntimeException("view must have a tag");
            }
            // Every case either returns a new binding or throws, so no case falls through to the
            // next one.
            switch (localizedLayoutId) {
                case LAYOUT_ACTIVITYCABSTWOFACTOR: {
                    // Calling equals on the string literal means a tag that is not a String simply
                    // fails the comparison instead of throwing a cast error. The suffix _0 is part
                    // of the exact text that InnerLayoutIdLookup also stores.
                    if ("layout/activity_cabs_two_factor_0".equals(tag)) {
                        return new ActivityCabsTwoFactorBindingImpl(component, view);
                    }
                    // Reached when the view has a tag but it belongs to a different layout. For
                    // example, a view tagged "layout/activity_payment_0" passed with the
                    // activity_cabs_two_factor id ends here, and the message names the tag that
                    // was received.
                    throw new IllegalArgumentException("The tag for activity_cabs_two_factor is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYPAYMENT: {
                    if ("layout/activity_payment_0".equals(tag)) {
                        return new ActivityPaymentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_payment is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYPITCHPAGE: {
                    if ("layout/activity_pitch_page_0".equals(tag)) {
                        return new ActivityPitchPageBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_pitch_page is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYPLPITCHPAGE: {
                    if ("layout/activity_plpitch_page_0".equals(tag)) {
                        return new ActivityPlpitchPageBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_plpitch_page is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYTEMPERORYTRANSACTION: {
                    if ("layout/activity_temperory_transaction_0".equals(tag)) {
                        return new ActivityTemperoryTransactionBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_temperory_transaction is invalid. Received: " + tag);
                }
                case LAYOUT_AMOUNTPAYABLEBOTTOMSHEET: {
                    if ("layout/amount_payable_bottomsheet_0".equals(tag)) {
                        return new AmountPayableBottomsheetBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for amount_payable_bottomsheet is invalid. Received: " + tag);
                }
                case LAYOUT_BOTTOMSHEETPROGRESS: {
                    if ("layout/bottomsheet_progress_0".equals(tag)) {
                        return new BottomsheetProgressBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for bottomsheet_progress is invalid. Received: " + tag);
                }
                case LAYOUT_CUSTOMAMOUNTPOPUPWINDOW: {
                    if ("layout/custom_amount_popup_window_0".equals(tag)) {
                        return new CustomAmountPopupWindowBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for custom_amount_popup_window is invalid. Received: " + tag);
                }
                case LAYOUT_DIALOGBILLDETAILSCONFIRM: {
                    if ("layout/dialog_bill_details_confirm_0".equals(tag)) {
                        return new DialogBillDetailsConfirmBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_bill_details_confirm is invalid. Received: " + tag);
                }
                case LAYOUT_DIALOGCAMERAFAILIURE: {
                    if ("layout/dialog_camera_failiure_0".equals(tag)) {
                        return new DialogCameraFailiureBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_camera_failiure is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTABOUT: {
                    if ("layout/fragment_about_0".equals(tag)) {
                        return new FragmentAboutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_about is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTALLOWPERMISSION: {
                    if ("layout/fragment_allow_permission_0".equals(tag)) {
                        return new FragmentAllowPermissionBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_allow_permission is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTPAYMENTPENDING: {
                    if ("layout/fragment_payment_pending_0".equals(tag)) {
                        return new FragmentPaymentPendingBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_payment_pending is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTPITCHPAGEINTRO: {
                    if ("layout/fragment_pitch_page_intro_0".equals(tag)) {
                        return new FragmentPitchPageIntroBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_pitch_page_intro is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTPLPITCH: {
                    if ("layout/fragment_pl_pitch_0".equals(tag)) {
                        return new FragmentPlPitchBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_pl_pitch is invalid. Received: " + tag);
                }
                // Same pattern as the cases above: only the single exact tag string is accepted
                // for this layout.
                case LAYOUT_FRAGMENTRECEIPT: {
                    if ("layout/fragment_receipt_0".equals(tag)) {
                        return new FragmentReceiptBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_receipt is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTTRANSACTIONOTP: {
                    if ("layout/fragment_transaction_otp_0".equals(tag)) {
                        return new FragmentTransactionOtpBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_transaction_otp is invalid. Received: " + tag);
                }
                case LAYOUT_LAYOUTALLOWPERMISSIONLAYOUT: {
                    if ("layout/layout_allow_permission_layout_0".equals(tag)) {
                        return new LayoutAllowPermissionLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_allow_permission_layout is invalid. Received: " + tag);
                }
                case LAYOUT_LAYOUTCAMERAERROR: {
                    if ("layout/layout_camera_error_0".equals(tag)) {
                        return new LayoutCameraErrorBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_camera_error is invalid. Received: " + tag);
                }
                case LAYOUT_LAYOUTMONEYTRANSFERPITCHPAGE: {
                    if ("layout/layout_money_transfer_pitch_page_0".equals(tag)) {
                        return new LayoutMoneyTransferPitchPageBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_money_transfer_pitch_page is invalid. Received: " + tag);
                }
                case LAYOUT_LAYOUTPITCHPAGEFAQ: {
                    if ("layout/layout_pitch_page_faq_0".equals(tag)) {
                        return new LayoutPitchPageFaqBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_pitch_page_faq is invalid. Received: " + tag);
                }
                case LAYOUT_LAYOUTPITCHPAGETOP: {
                    if ("layout/layout_pitch_page_top_0".equals(tag)) {
                        return new LayoutPitchPageTopBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_pitch_page_top is invalid. Received: " + tag);
                }
                // Last registered layout, local number 23, matching the highest constant and the
                // final put in the static block.
                case LAYOUT_PAYMENTFAILUREBOTTOMSHEET: {
                    if ("layout/payment_failure_bottomsheet_0".equals(tag)) {
                        return new PaymentFailureBottomsheetBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for payment_failure_bottomsheet is invalid. Received: " + tag);
                }
            }
        }
        // Reached only when the layout id is not in INTERNAL_LAYOUT_ID_LOOKUP.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        // Same lookup as the single-view overload; 0 means the layout is not registered here.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only the first view's tag is checked; the other views in the array are not read.
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        // Returned for every input that gets past the tag check, known layout or not.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // The first read of InnerLayoutIdLookup.sKeys triggers that nested class's static
        // initializer. The HashMap is therefore built only when a tag lookup is first needed, not
        // when this class loads.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        // A missing key gives null from the HashMap, which is turned into 0 before unboxing. This
        // avoids a NullPointerException and keeps the same "unknown" value that the layout table
        // uses.
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Mirror of BR: the index of each name must equal the value of the BR constant of the same
     * name, so editing BR means editing this table too.
     */
    private static class InnerBrLookup {
        /**
         * Capacity 2 matches the two names put below.
         */
        static final SparseArray<String> sKeys = new SparseArray<String>(2);

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "model");
        }
    }

    /**
     * Tag string to R.layout id. The keys are the exact strings that getDataBinder compares
     * against, so getLayoutId(tag) gives an id that getDataBinder accepts for a view with that
     * tag. The map is built only on first use because the class is a separate holder.
     */
    private static class InnerLayoutIdLookup {
        /**
         * Initial capacity 23 matches the entry count, though a HashMap may still resize below its
         * load factor.
         */
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(23);

        static {
            // Each key is the layout name wrapped as "layout/" + name + "_0", the same text
            // checked in the matching case of getDataBinder.
            sKeys.put("layout/activity_cabs_two_factor_0", R.layout.activity_cabs_two_factor);
            sKeys.put("layout/activity_payment_0", R.layout.activity_payment);
            sKeys.put("layout/activity_pitch_page_0", R.layout.activity_pitch_page);
            sKeys.put("layout/activity_plpitch_page_0", R.layout.activity_plpitch_page);
            sKeys.put("layout/activity_temperory_transaction_0", R.layout.activity_temperory_transaction);
            sKeys.put("layout/amount_payable_bottomsheet_0", R.layout.amount_payable_bottomsheet);
            sKeys.put("layout/bottomsheet_progress_0", R.layout.bottomsheet_progress);
            sKeys.put("layout/custom_amount_popup_window_0", R.layout.custom_amount_popup_window);
            sKeys.put("layout/dialog_bill_details_confirm_0", R.layout.dialog_bill_details_confirm);
            sKeys.put("layout/dialog_camera_failiure_0", R.layout.dialog_camera_failiure);
            sKeys.put("layout/fragment_about_0", R.layout.fragment_about);
            sKeys.put("layout/fragment_allow_permission_0", R.layout.fragment_allow_permission);
            sKeys.put("layout/fragment_payment_pending_0", R.layout.fragment_payment_pending);
            sKeys.put("layout/fragment_pitch_page_intro_0", R.layout.fragment_pitch_page_intro);
            sKeys.put("layout/fragment_pl_pitch_0", R.layout.fragment_pl_pitch);
            sKeys.put("layout/fragment_receipt_0", R.layout.fragment_receipt);
            sKeys.put("layout/fragment_transaction_otp_0", R.layout.fragment_transaction_otp);
            sKeys.put("layout/layout_allow_permission_layout_0", R.layout.layout_allow_permission_layout);
            sKeys.put("layout/layout_camera_error_0", R.layout.layout_camera_error);
            sKeys.put("layout/layout_money_transfer_pitch_page_0", R.layout.layout_money_transfer_pitch_page);
            sKeys.put("layout/layout_pitch_page_faq_0", R.layout.layout_pitch_page_faq);
            sKeys.put("layout/layout_pitch_page_top_0", R.layout.layout_pitch_page_top);
            sKeys.put("layout/payment_failure_bottomsheet_0", R.layout.payment_failure_bottomsheet);
        }
    }
}
