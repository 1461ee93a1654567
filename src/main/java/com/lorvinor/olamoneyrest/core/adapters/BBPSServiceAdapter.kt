/*
 * Shows a list of bill-payment service tiles, one for each id in the enabled list that matches a
 * key in a fixed table of layout factories. At construction the enabled ids are filtered in their
 * given order into an active list of id and factory pairs. That list backs every adapter callback.
 * getView calls the factory only when it cannot reuse a view that was tagged with the same id.
 * Every tile's first child gets the same blocker as its click listener.
 */
package com.lorvinor.olamoneyrest.core.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.utils.AbstractActionBlocker

/**
 * The properties below read inflater and mBlocker at the moment a factory runs, not at
 * construction, so reassigning either later changes only tiles built after that.
 */
class BBPSServiceAdapter(
    var enabledServices: List<String>,
    var inflater: LayoutInflater,
    var mBlocker: AbstractActionBlocker
) : BaseAdapter() {


    /**
     * Holds one row per accepted id, in the order the ids were given. A duplicate id in the input
     * yields two rows, each with the same factory.
     */
    val mActiveList: ArrayList<Pair<String, (ViewGroup?) -> View>> = ArrayList() //second param represents an encapsulated
                                                                                  // layout inflater
    val mBBPSSupportedService: Map<String, (ViewGroup?) -> View> = mapOf(
        "spBBPSPostpaid" to {
            // Each factory inflates without attaching to the parent, as an adapter view must be.
            // It needs the layout root to be a ViewGroup with at least one child, because the cast
            // and getChildAt(0) depend on it.
            val compoundView = inflater.inflate(R.layout.sp_postpaid, it, false) as ViewGroup
            compoundView.getChildAt(0).setOnClickListener(mBlocker)
            compoundView
        },
        "spBBPSElectricity" to {
            val compoundView = inflater.inflate(R.layout.sp_electricity, it, false) as ViewGroup
            compoundView.getChildAt(0).setOnClickListener(mBlocker)
            compoundView
        },
        "spBBPSDTH" to {
            val compoundView = inflater.inflate(R.layout.sp_dth, it, false) as ViewGroup
            compoundView.getChildAt(0).setOnClickListener(mBlocker)
            compoundView
        },
        "spBBPSGas" to {
            val compoundView = inflater.inflate(R.layout.sp_gas, it, false) as ViewGroup
            compoundView.getChildAt(0).setOnClickListener(mBlocker)
            compoundView
        },
        "spBBPSBroadband" to {
            val compoundView = inflater.inflate(R.layout.sp_broadband, it, false) as ViewGroup
            compoundView.getChildAt(0).setOnClickListener(mBlocker)
            compoundView
        },
        "spBBPSLandline" to {
            val compoundView = inflater.inflate(R.layout.sp_landline, it, false) as ViewGroup
            compoundView.getChildAt(0).setOnClickListener(mBlocker)
            compoundView
        },
        "spBBPSWater" to {
            val compoundView = inflater.inflate(R.layout.sp_water, it, false) as ViewGroup
            compoundView.getChildAt(0).setOnClickListener(mBlocker)
            compoundView
        },
        "spBBPSCableTV" to {
            val compoundView = inflater.inflate(R.layout.sp_cable_tv, it, false) as ViewGroup
            compoundView.getChildAt(0).setOnClickListener(mBlocker)
            compoundView
        },
        "spBBPSCreditCard" to {
            val compoundView = inflater.inflate(R.layout.sp_credit_card, it, false) as ViewGroup
            compoundView.getChildAt(0).setOnClickListener(mBlocker)
            compoundView
        },
        "spBBPSEducation" to {
            val compoundView = inflater.inflate(R.layout.sp_education, it, false) as ViewGroup
            compoundView.getChildAt(0).setOnClickListener(mBlocker)
            compoundView
        },
        "spBBPSFasTag" to {
            val compoundView = inflater.inflate(R.layout.sp_fastag, it, false) as ViewGroup
            compoundView.getChildAt(0).setOnClickListener(mBlocker)
            compoundView
        },
        "spBBPSHealth" to {
            val compoundView =
                inflater.inflate(R.layout.sp_health_insurance, it, false) as ViewGroup
            compoundView.getChildAt(0).setOnClickListener(mBlocker)
            compoundView
        },
        "spBBPSLifeInsurance" to {
            val compoundView =
                inflater.inflate(R.layout.sp_life_insurance, it, false) as ViewGroup
            compoundView.getChildAt(0).setOnClickListener(mBlocker)
            compoundView
        },
        "spBBPSLoan" to {
            val compoundView =
                inflater.inflate(R.layout.sp_loan_repayment, it, false) as ViewGroup
            compoundView.getChildAt(0).setOnClickListener(mBlocker)
            compoundView
        },
        "spBBPSLpg" to {
            val compoundView = inflater.inflate(R.layout.sp_lpg_gas, it, false) as ViewGroup
            compoundView.getChildAt(0).setOnClickListener(mBlocker)
            compoundView
        },
        "spBBPSMunicipalTax" to {
            val compoundView =
                inflater.inflate(R.layout.sp_municipal_tax, it, false) as ViewGroup
            compoundView.getChildAt(0).setOnClickListener(mBlocker)
            compoundView
        },
        "spBBPSMunicipalService" to {
            val compoundView =
                inflater.inflate(R.layout.sp_municipal_service, it, false) as ViewGroup
            compoundView.getChildAt(0).setOnClickListener(mBlocker)
            compoundView
        },
        "spBBPSSubscription" to {
            val compoundView =
                inflater.inflate(R.layout.sp_subscription, it, false) as ViewGroup
            compoundView.getChildAt(0).setOnClickListener(mBlocker)
            compoundView
        },
        "spBBPSInsurance" to {
            val compoundView =
                inflater.inflate(R.layout.sp_insurance, it, false) as ViewGroup
            compoundView.getChildAt(0).setOnClickListener(mBlocker)
            compoundView
        },
        "spBBPSHospital" to {
            val compoundView =
                inflater.inflate(R.layout.sp_hospital, it, false) as ViewGroup
            compoundView.getChildAt(0).setOnClickListener(mBlocker)
            compoundView
        },
        "spBBPSMobilePrepaid" to {
            val compoundView =
                inflater.inflate(R.layout.bbps_prepaid, it, false) as ViewGroup
            compoundView.getChildAt(0).setOnClickListener(mBlocker)
            compoundView
        })

    /**
     * This must stay below the map declaration, since Kotlin runs property initializers and init
     * blocks in source order. If it ran first, the map would not yet be set when the lookup runs.
     */
    init {
        getSupportedServices(enabledServices)
    }

    /**
     * This appends and never clears, so calling it again adds rows after the existing ones. It
     * does not notify the view of the change. For example, ["spBBPSGas", "x", "spBBPSDTH"] adds
     * Gas at position 0 and DTH at position 1, and skips "x".
     */
    fun getSupportedServices(enabledServices: List<String>) {
        for (id in enabledServices) {
            // Ids missing from the table are dropped without any error. Because of this check, the
            // lookup below returns a factory.
            if (mBBPSSupportedService.containsKey(id)) {
                mActiveList.add(
                    Pair(
                        id,
                        mBBPSSupportedService[id]!!
                    )
                )
            }
        }
    }

    /**
     * The count is zero when no enabled id matches, and the list then shows no rows.
     */
    override fun getCount(): Int {
        return mActiveList.size
    }

    /**
     * Returns the id and factory Pair, not a view. Callers must cast it to read the service id.
     */
    override fun getItem(position: Int): Any {
        return mActiveList[position]
    }

    /**
     * The id is just the position. Ids therefore shift when rows are added before it, and they do
     * not identify a service.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Tiles are never rebound, so a recycled view is reused only when it was built for this
        // row's service (its tag); any other view gives way to a new tile from the factory.
        val id = mActiveList[position].first
        // The tag is set on the newly built tile so that a later call can recognise it as reusable
        // for the same id.
        return convertView?.takeIf { it.tag == id }
            ?: mActiveList[position].second.invoke(parent).apply { tag = id }
    }
}
