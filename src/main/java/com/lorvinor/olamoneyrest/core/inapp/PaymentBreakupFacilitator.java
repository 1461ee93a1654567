/*
 * Fetches a payment breakup, starts debits or a load-and-pay screen, and passes each network
 * result from the OlaClient callbacks on to a view. OlaClient requests go out only while the held
 * activity is still alive; otherwise they are dropped silently. After a debit, pollPaymentStatus
 * checks the charge status at once and then every 2050 ms on a lazily created Handler. Polls are
 * tagged 213 until 10 s have passed, and one last poll is tagged 214. A success on either tag
 * shows the result and clears the Handler, which ends the polling loop.
 */
package com.lorvinor.olamoneyrest.core.inapp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.ExternalMerchantPaymentBreakup;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.DebitPaymentResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;

import java.lang.ref.WeakReference;

public class PaymentBreakupFacilitator implements IPaymentBreakupContract.IPaymentBreakupModel,OlaMoneyCallback {
    public static final String TAG = PaymentBreakupFacilitator.class.getSimpleName();
    private WeakReference<Activity> mWeakContext;
    private Handler mHandler;
    private long mPollingStartTime;
    private StatusPollRunnable mStatusPollRunnable;
    /**
     * Polling window in ms, measured from mPollingStartTime.
     */
    private static final long POLLING_TIMEOUT = 1000 * 10;
    /**
     * Gap between polls is 2050 ms. With the 10000 ms window, polls go out at about 0, 2050, 4100,
     * 6150 and 8200 ms as 213, and the run at about 10250 ms sends the final 214, which makes six
     * requests in all.
     */
    private static final long POLLING_RETRY_DURATION = 1000 * 2 + 50;
    private final IPaymentBreakupContract.IPaymentBreakupView mIPaymentBreakupView;


    public PaymentBreakupFacilitator(WeakReference<Activity> context, IPaymentBreakupContract.IPaymentBreakupView iPaymentBreakupView) {
        mWeakContext=context;
        mIPaymentBreakupView=iPaymentBreakupView;
    }

    @Override
    public void fetchBreakUp(String bill,String signature) {
        Context c=mWeakContext.get();
        // The callback is wrapped in a WeakReference here, while debit and the status calls pass
        // this directly.
        if(c!=null)
             OlaClient.getInstance(c).getPaymentBreakup(new WeakReference<OlaMoneyCallback>(this),bill,signature);

    }

    @Override
    public void startDebit(String bill,String debitType,String signature) {
        Context c=mWeakContext.get();
        if(c!=null)
            OlaClient.getInstance(c).debit(bill,debitType,signature,this);
    }

    @Override
    public void startLoadNPay(double loadamount, String bill, String debitType, String loadType, String paymentMethodToLoadTo, String productCategory, int requestCode) {
        LoadActivity.launchLoadActivityForResult(mWeakContext.get(), bill, debitType, loadamount, loadType,paymentMethodToLoadTo,productCategory,requestCode);
    }


    @Override
    public void onSuccess(OlaResponse response) {

        switch (response.which){

            case 213:
            case 214:
                if(response.data !=null && response.data instanceof DebitPaymentResponse ) {
                    // A non-success status on a 213 poll is ignored so the next scheduled poll can
                    // try again; only the final 214 poll turns it into a failure. Either tag
                    // reports success as 213, and clearing every Handler callback cancels the
                    // pending polls.
                    if("success".equals(((DebitPaymentResponse) response.data).status)) {
                        mIPaymentBreakupView.showSuccessResult((DebitPaymentResponse) response.data, 213);
                        mHandler.removeCallbacksAndMessages(null);
                    }else if(response.which == 214){
                        mIPaymentBreakupView.showFailureResult(response.which, response.message);
                    }
                }
                break;

            case 234:
                if(response.data!=null && response.data instanceof ExternalMerchantPaymentBreakup){
                    mIPaymentBreakupView.showBreakup((ExternalMerchantPaymentBreakup)response.data);
                }
                break;

            case 236:
            case 235:

                // Both 235 and 236 are reported as 235; a payload of any other type is ignored.
                if(response.data!=null && response.data instanceof DebitPaymentResponse){
                    mIPaymentBreakupView.showSuccessResult((DebitPaymentResponse) response.data,235);
                }
                break;


        }
    }

    @Override
    public void onFailure(OlaResponse response) {
        switch (response.which){
           case 213:
                // let polling take control and continue from there
                break;
           default:
                // A failed 214 poll and every operation other than 213 land here; status 637 goes
                // to showNetworkRetry with the operation instead of to showFailureResult.
                if(response.status == 637)
                    mIPaymentBreakupView.showNetworkRetry(response.which);
                else
                    mIPaymentBreakupView.showFailureResult(response.which,response.message);
                break;
        }
    }


    /**
     * Default operation 213 marks a regular poll; StatusPollRunnable uses 214 for the timed-out
     * one.
     */
    public void getDebitStatus(String pollUrl){
                getDebitStatus(pollUrl,213);
    }

    public void getDebitStatus(String pollUrl,int operation){
        Context c=mWeakContext.get();
        if (c!=null)
            OlaClient.getInstance(c).getChargeStatus(pollUrl,this,operation,
                    new VolleyTag(PayActivity.TAG,null,"polling"));
    }

    public Handler getHandler(){
        // Created on first use, so it binds to the looper of the thread that starts polling.
        if (mHandler==null)
            mHandler=new Handler();
        return mHandler;
    }

    @Override
    public void pollPaymentStatus(String pollUrl) {
          getDebitStatus(pollUrl);
          // Recorded after the first request; StatusPollRunnable compares the clock against it to
          // choose between 213 and 214.
          mPollingStartTime = System.currentTimeMillis();
          mStatusPollRunnable = new StatusPollRunnable(pollUrl);
          getHandler().postDelayed(mStatusPollRunnable,POLLING_RETRY_DURATION);
    }

    @Override
    public void getDirectDebitStatus(String debitBillString, String cardToken) {
        Context c=mWeakContext.get();
        if (c!=null)
            OlaClient.getInstance(c).getDirectChargeStatus(debitBillString,cardToken,this);

    }

    class StatusPollRunnable implements Runnable{

        private String bill;

        public StatusPollRunnable(String bill) {
            this.bill = bill;

        }

        @Override
        public void run() {

            // While inside the window it polls and re-posts itself; once past it, one 214 poll is
            // sent and nothing is re-posted, so the loop ends.
            if (System.currentTimeMillis() < mPollingStartTime + POLLING_TIMEOUT) {
                getDebitStatus(bill);
                mHandler.postDelayed(this, POLLING_RETRY_DURATION);
            } else {
                getDebitStatus(bill,214);
            }
        }
    }
}
