/*
 * Row holder for the pitch page header: bind copies the title and description into text views, and
 * Glide loads the image url into the logo.
 */
package com.lorvinor.olamoneyrest.core.adapters

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lorvinor.olamoneyrest.databinding.LayoutPitchPageTopBinding
import com.lorvinor.olamoneyrest.models.responses.HeaderValueResponse

class PitchFeaturesHolder(val binding: LayoutPitchPageTopBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(headerData: HeaderValueResponse?) {
        binding.tvTitle.text = headerData?.title
        binding.tvSubTitle.text = headerData?.desc
        Glide.with(itemView.context).load(headerData?.imgUrl).into(binding.ivLogo)
    }
}
