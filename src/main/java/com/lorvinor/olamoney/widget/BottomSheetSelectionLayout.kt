/*
 * Shows a header and a vertical list of strings, records an analytics event when a row is tapped,
 * and passes the tapped text to the SelectionInterface given at construction. The init block
 * inflates the layout and builds the list from the constructor data. updateDetails later sets the
 * header text, the event prefix and further rows through the adapter.
 */
package com.lorvinor.olamoney.widget

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorvinor.olamoney.R
import com.lorvinor.olamoney.adapter.SearchAdapter
import com.lorvinor.olamoney.analytics.EventsManager

import kotlin.collections.mutableMapOf
import kotlin.to

class BottomSheetSelectionLayout(context: Context, selectionInterface: SelectionInterface, dataList: List<String>) : FrameLayout(context) {

    private lateinit var mHeaderText: TextView
    private lateinit var mSearchAdapter: SearchAdapter
    // Prefix joined with no separator to both analytics names, so "loan_" gives "loan_bottom list
    // selected". It stays empty until updateDetails runs, so taps before that use the bare names.
    private var mEventName = ""

    init {
        inflate(context, R.layout.bottomsheet_selection_layout, this)
        mHeaderText = findViewById(R.id.bottomsheet_header)
        val recyclerView = findViewById<RecyclerView>(R.id.bottomsheet_list)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mSearchAdapter = SearchAdapter(context, dataList, null, object : SearchAdapter.ListClickListener {
            override fun onClick(bankName: String) {
                EventsManager.tagEvent(mEventName + "bottom list selected", mutableMapOf(mEventName + "bottom list selected value" to bankName))
                selectionInterface.onItemSelected(bankName)
            }
        })
        recyclerView.adapter = mSearchAdapter
    }

    fun updateDetails(header: String?, eventName: String, dataList: List<String>) {
        mHeaderText.text = header
        mEventName = eventName
        mSearchAdapter.addAll(dataList)
    }

    interface SelectionInterface {
        fun onItemSelected(itemName: String)
    }
}
