/*
 * Shows a searchable list of strings, optionally headed by one bold header row at position 0. The
 * full list lives in mAllList, and filter copies case-insensitive substring matches into
 * mSearchList. mList points at whichever of the two is shown, so counting and binding always read
 * mList. Tapping an item passes its text to ListClickListener.onClick.
 */
package com.lorvinor.olamoney.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvinor.olamoney.R

import java.util.ArrayList
import java.util.Locale

class SearchAdapter(context: Context, list: List<String>, private val mHeaderText: String?,
                    private val mListener: ListClickListener?) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /**
     * After init this always refers to either mAllList or mSearchList, never to a separate copy.
     */
    private var mList: List<String> = ArrayList()
    private val mAllList = ArrayList<String>()
    private val mSearchList = ArrayList<String>()
    private val mLayoutInflater: LayoutInflater

    /**
     * interface to perform click action on items.
     */
    interface ListClickListener {
        fun onClick(bankName: String)
    }

    init {
        mAllList.addAll(list)
        mList = mAllList
        this.mLayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val viewHolder:RecyclerView.ViewHolder
        when (viewType) {
            TYPE_HEADER -> {
                val v = mLayoutInflater.inflate(R.layout.search_header_text, parent, false)
                viewHolder = HeaderViewHolder(v)
            }
            TYPE_ITEM -> {
                val v1 = mLayoutInflater.inflate(R.layout.search_list_layout, parent, false)
                viewHolder = ItemViewHolder(v1)
            }
            else -> throw RuntimeException("there is no matching view type: $viewType")
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {

        // The header type is produced only when mHeaderText is non-empty, so the non-null
        // assertion holds for header holders.
        if (holder is HeaderViewHolder) {
            holder.bindHeader(mHeaderText!!)
        } else if (holder is ItemViewHolder) {
            var mPosition = position
            // With a header, adapter position 1 maps to mList[0], so item positions shift down by
            // one.
            if (!TextUtils.isEmpty(mHeaderText)) {
                mPosition--
            }
            // Guards against reading past the end of mList; in that case the holder is left as it
            // was.
            if (mList.size > mPosition) {
                holder.bindItem(mList[mPosition])
            }
        }

    }


    override fun getItemCount(): Int {
        val size: Int
        // An empty list shows nothing, not even the header; otherwise the header adds one row, so
        // 3 matches with a header give 4.
        if (mList.isEmpty()) {
            size = 0
        } else if (TextUtils.isEmpty(mHeaderText))
            size = mList.size
        else
            size = mList.size + 1
        return size
    }

    override fun getItemViewType(position: Int): Int {
       return if (position == 0 && !TextUtils.isEmpty(mHeaderText)) TYPE_HEADER else TYPE_ITEM
    }

    fun filter(searchStr: String) {
        if (TextUtils.isEmpty(searchStr)) {
            // Uses a reference comparison, so the refresh is skipped when the full list is already
            // shown.
            if (mList !== mAllList) {
                mList = mAllList
                notifyDataSetChanged()
            }
        } else {
            mSearchList.clear()
            // A fixed locale keeps lowercasing independent of the device language; "an" matches
            // "Bank".
            val filterStr = searchStr.toLowerCase(Locale.ENGLISH)
            for (bank in mAllList) {
                if (bank.toLowerCase(Locale.ENGLISH).contains(filterStr)) {
                    mSearchList.add(bank)
                }
            }
            // mSearchList is cleared and refilled on every non-empty search, so results never
            // accumulate across calls.
            mList = mSearchList
            notifyDataSetChanged()
        }
    }

    fun addAll(items: List<String>) {
        // Changes mAllList in place, so the new items appear at once only when mList points at
        // mAllList; a filtered mList still points at mSearchList.
        mAllList.clear()
        mAllList.addAll(items)
        notifyDataSetChanged()
    }

    inner class ItemViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private val mNameText: TextView
        private var value: String? = null

        init {
            mNameText = itemView.findViewById(R.id.name) as TextView
            // The whole row is clickable; onClick's non-null assertion depends on bindItem having
            // set value first.
            itemView.setOnClickListener(this)
        }

        fun bindItem(s: String) {
            value = s
            mNameText.text = s
        }

        override fun onClick(v: View) {
            if (mListener != null) {
                mListener.onClick(value!!)
            }
        }
    }

    inner class HeaderViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

        private val mTextView: TextView

        init {
            mTextView = itemView.findViewById(R.id.single_text) as TextView
            mTextView.typeface = Typeface.DEFAULT_BOLD
        }

        fun bindHeader(headerText: String) {

            mTextView.text = headerText
        }
    }

    companion object {
        /**
         * View type ids returned by getItemViewType and matched in onCreateViewHolder, which
         * throws for any other value.
         */
        private val TYPE_HEADER = 0
        private val TYPE_ITEM = 1
    }
}
