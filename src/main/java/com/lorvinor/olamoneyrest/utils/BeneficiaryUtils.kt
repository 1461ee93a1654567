package com.lorvinor.olamoneyrest.utils

import android.content.Context

import com.lorvinor.olamoneyrest.core.Repository
import com.lorvinor.olamoneyrest.models.Beneficiary

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Reads and updates the beneficiary array cached in OMSessionInfo; changes stay in that cache
 * only.
 */
object BeneficiaryUtils {
    /**
     * Return codes of doesBeneficiaryExist; DONT_KNOW also covers a null context.
     */
    const val DONT_KNOW = -1
    const val NO_BENEFICIARY = 0

    const val BENEFICIARY_EXISTS = 1

    /**
     * Save beneficiary list in the session info.
     *
     * @param beneficiaries list of beneficiaries user has added.
     */
    @JvmStatic
    fun saveBeneficiaryList(beneficiaries: Array<Beneficiary>) {
        OMSessionInfo.getInstance().setBeneficiaryList(beneficiaries)
    }

    /**
     * Check whether the user has any beneficiary. If the list is not loaded yet,
     * a fetch is started in the background.
     *
     * @param context nothing is checked when null.
     * @return beneficiary exists, no beneficiary, or unknown
     */
    @JvmStatic
    fun doesBeneficiaryExist(context: Context?): Int {
        if (context != null) {
            val sessionInfo = OMSessionInfo.getInstance()
            val beneficiaryList = sessionInfo.beneficiaryList
            // Null means the list is not loaded yet. A background fetch is started and DONT_KNOW
            // returned, so callers must check again later. Each call made while the list is still
            // null starts another fetch.
            if (beneficiaryList == null) {
                GlobalScope.launch {
                    Repository.instance.getBeneficiariesList(null)
                }
            } else return if (beneficiaryList.isEmpty()) NO_BENEFICIARY else BENEFICIARY_EXISTS
        }
        return DONT_KNOW
    }

    @JvmStatic
    fun postBeneficiaryFetchFailure() {
    }

    /**
     * Get beneficiary list from the session info if present.
     *
     * @return List of beneficiaries added by current user.
     */
    @JvmStatic
    val beneficiaryList: List<Beneficiary>
        get() {
            // Returns a new list holding the same beneficiary objects; it is empty both when
            // nothing is loaded and when the user has none.
            val list: MutableList<Beneficiary> = ArrayList()
            val beneficiaries = OMSessionInfo.getInstance().beneficiaryList
            if (beneficiaries != null) {
                for (beneficiary in beneficiaries) {
                    list.add(beneficiary)
                }
            }
            return list
        }

    @JvmStatic
    fun getP2PBeneficiaryList(context: Context?): List<Beneficiary> {
        val list: MutableList<Beneficiary> = ArrayList()
        if (context != null) {
            val beneficiaries =
                OMSessionInfo.getInstance().beneficiaryList
            if (beneficiaries != null) {
                for (beneficiary in beneficiaries) {
                    // Type match is exact and case-sensitive.
                    if ("p2p" == beneficiary.type) {
                        list.add(beneficiary)
                    }
                }
            }
        }
        return list
    }

    @JvmStatic
    fun getP2BankBeneficiaryList(context: Context?): List<Beneficiary> {
        val list: MutableList<Beneficiary> = ArrayList()
        if (context != null) {
            val beneficiaries =
                OMSessionInfo.getInstance().beneficiaryList
            if (beneficiaries != null) {
                for (beneficiary in beneficiaries) {
                    if ("p2bank" == beneficiary.type) {
                        list.add(beneficiary)
                    }
                }
            }
        }
        return list
    }

    /**
     * Add beneficiary to existing beneficiary list.
     *
     * @param context        nothing is added when null.
     * @param newBeneficiary Beneficiary that user has added newly.
     */
    @JvmStatic
    fun addBeneficiaryInList(context: Context?, newBeneficiary: Beneficiary) {
        if (context != null) {
            val sessionInfo = OMSessionInfo.getInstance()
            val beneficiaries = sessionInfo.beneficiaryList
            // Capacity is the current size plus one, e.g. 3 existing gives 4. The ceil and
            // conversions leave that value unchanged.
            val list = Math.ceil((1 + if (beneficiaries != null) beneficiaries.size else 0).toDouble())
                .toInt()
                .toLong()
            val beneficiaryArrayList = ArrayList<Beneficiary>(list.toInt())
            if (beneficiaries != null) {
                for (beneficiary in beneficiaries) {
                    beneficiaryArrayList.add(beneficiary)
                }
            }
            // Appended without checking for an existing entry with the same id.
            beneficiaryArrayList.add(newBeneficiary)
            // A new array replaces the cached one, since arrays cannot grow in place.
            sessionInfo.beneficiaryList =
                beneficiaryArrayList.toTypedArray<Beneficiary>()
        }
    }

    /**
     * Update beneficiary limit and count.
     *
     * @param context       nothing is updated when null.
     * @param beneficiaryId Beneficiary id whose details need to be updated.
     * @param limit         Updated limit for beneficiary.
     * @param count         Updated Count for beneficiary.
     */
    @JvmStatic
    fun updateBeneficiaryDetail(context: Context?, beneficiaryId: Long, limit: Long, count: Int) {
        if (context != null) {
            val beneficiaries = OMSessionInfo.getInstance().beneficiaryList
            if (beneficiaries != null) {
                // Updates the cached objects in place, for every entry with a matching id. A
                // negative limit or count leaves that field as it was.
                for (beneficiary in beneficiaries) {
                    if (beneficiary.beneficiaryId == beneficiaryId) {
                        if (limit >= 0) {
                            beneficiary.limit = limit
                        }
                        if (count >= 0) {
                            beneficiary.count = count
                        }
                    }
                }
            }
        }
    }

    /**
     * Delete beneficiary from beneficiary list.
     *
     * @param context       nothing is deleted when null.
     * @param beneficiaryId beneficiaryId to be deleted from list.
     */
    @JvmStatic
    fun deleteBeneficiaryDetail(context: Context?, beneficiaryId: Long) {
        if (context != null) {
            val sessionInfo = OMSessionInfo.getInstance()
            val beneficiaries = sessionInfo.beneficiaryList
            if (beneficiaries != null) {
                // Removes every entry with this id. An unknown id still replaces the cached array
                // with an equal copy.
                val beneficiaryArrayList = ArrayList<Beneficiary>(beneficiaries.size)
                for (beneficiary in beneficiaries) {
                    if (beneficiary.beneficiaryId != beneficiaryId) {
                        beneficiaryArrayList.add(beneficiary)
                    }
                }
                sessionInfo.beneficiaryList =
                    beneficiaryArrayList.toTypedArray<Beneficiary>()
            }
        }
    }
}
