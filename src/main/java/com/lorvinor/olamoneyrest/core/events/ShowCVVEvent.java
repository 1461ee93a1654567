/*
 * Holds an int load amount, a GetBillResponse, long target and threshold amounts, a long end time
 * and a card detail from AutoRechargeActivity, all stored as passed.
 */
package com.lorvinor.olamoneyrest.core.events;

import com.lorvinor.olamoneyrest.core.activities.AutoRechargeActivity;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;

public class ShowCVVEvent {

    public int loadAmount;
    public GetBillResponse bill;
    public long targetAmount;
    public long thresholdAmount;
    public long endTime;
    public AutoRechargeActivity.CardDetail card;

    /**
     * loadAmount is an int while the other amounts are long, so a load amount above
     * Integer.MAX_VALUE cannot be passed in.
     */
    public ShowCVVEvent(int loadAmount, GetBillResponse bill
            , long targetAmount, long thresholdAmount
            , long endTime, AutoRechargeActivity.CardDetail card) {
        this.loadAmount = loadAmount;
        this.bill = bill;
        this.targetAmount = targetAmount;
        this.thresholdAmount = thresholdAmount;
        this.endTime = endTime;
        this.card = card;
    }
}
