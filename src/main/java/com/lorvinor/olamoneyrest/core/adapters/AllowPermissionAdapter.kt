/*
 * Shows a list of arbitrary items as text rows, writing each item's toString into the subtitle
 * view of an inflated permission row. setItems swaps in a new list and always asks RecyclerView to
 * redraw every row.
 */
package com.lorvinor.olamoneyrest.core.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.olamoneyrest.databinding.LayoutAllowPermissionLayoutBinding

class AllowPermissionAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var recyclerDataList: List<Any?>? = ArrayList()

    /**
     * This method is used to set recycler list on replace basis.
     *
     * @param [recyclerDataList]
     */
    fun setItems(recyclerDataList: List<Any?>?) {
        // A null argument leaves the current list in place; only a non-null list replaces it.
        if (recyclerDataList != null) {
            this.recyclerDataList = emptyList()
            this.recyclerDataList = recyclerDataList
        }
        // Runs even for a null argument, so the view redraws the old data.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val bindingPermissionLayout = LayoutAllowPermissionLayoutBinding.inflate(
            LayoutInflater.from(
                parent.context
            ), parent, false
        )
        return AllowPermissionList(bindingPermissionLayout)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AllowPermissionList) {
            // Kotlin's toString on a null item gives the text "null", so a null entry still shows
            // a row.
            recyclerDataList?.let { holder.bind(it[position].toString()) }
        }
    }

    override fun getItemCount(): Int {
        // A null list reports zero rows.
        return recyclerDataList?.let { it.size } ?: 0
    }


    class AllowPermissionList(val binding: LayoutAllowPermissionLayoutBinding) :
        RecyclerView.ViewHolder(binding.root) {
            fun bind(value: String) {
                binding.tvSubTitle?.text =  value
            }
    }
}
