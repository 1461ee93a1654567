/*
 * Row holder for a numbered pitch step: bind shows the text and a 1-based number taken from the
 * adapter position (position 0 shows "1"). The show and hide methods toggle the progress view,
 * which PitchPageAdapter hides on the final row.
 */
package com.lorvinor.olamoneyrest.core.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.lorvinor.olamoneyrest.databinding.LayoutMoneyTransferPitchPageBinding

class TransferMoneyFeaturesHolder(val binding: LayoutMoneyTransferPitchPageBinding) :
    RecyclerView.ViewHolder(binding.root) {
    fun bind(value: String?) {
        binding.tvTitle.text = value
        binding.tvNumber.text = (adapterPosition + 1).toString()
    }

    fun hideLastView() {
        binding.progressView.visibility = View.GONE
    }

    fun showLastView() {
        binding.progressView.visibility = View.VISIBLE
    }
}
