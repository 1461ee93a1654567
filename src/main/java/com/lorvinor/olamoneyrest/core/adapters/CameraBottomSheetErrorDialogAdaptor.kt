/*
 * Shows camera error strings in a RecyclerView, one text row per string. Callers pass the list to
 * setItems, which stores it and requests a full rebind. onCreateViewHolder inflates a row binding,
 * and onBindViewHolder writes the string at that position into the row's text view.
 */
package com.lorvinor.olamoneyrest.core.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lorvinor.olamoneyrest.databinding.LayoutCameraErrorBinding

class CameraBottomSheetErrorDialogAdaptor : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * setItems must run before the adapter is attached, because getItemCount reads this lateinit
     * list and throws while it is unset.
     */
    private lateinit var cameraErrorList: List<String>
    private lateinit var binding: LayoutCameraErrorBinding

    fun setItems(cameraErrorList: List<String>) {
        this.cameraErrorList = cameraErrorList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val binding =
            LayoutCameraErrorBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            )
        return BottomSheetErrorViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return cameraErrorList.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        if (holder is BottomSheetErrorViewHolder) {
            holder.bind(
                cameraErrorList.get(
                    position,
                ),
            )
        }
    }

    class BottomSheetErrorViewHolder(val binding: LayoutCameraErrorBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(plErrorData: String) {
            binding.tvCameraChecks.text = plErrorData
        }
    }
}
