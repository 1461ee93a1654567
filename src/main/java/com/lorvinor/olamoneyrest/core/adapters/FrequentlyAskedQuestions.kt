/*
 * Row holder for one FAQ entry: bind shows the entry's title and adds a click listener that passes
 * the entry's url to the given FAQItemClickListener.
 */
package com.lorvinor.olamoneyrest.core.adapters

import androidx.recyclerview.widget.RecyclerView

import com.lorvinor.olamoneyrest.databinding.LayoutPitchPageFaqBinding
import com.lorvinor.olamoneyrest.interfaces.FAQItemClickListener
import com.lorvinor.olamoneyrest.models.responses.ValueResponse

class FrequentlyAskedQuestions(val binding: LayoutPitchPageFaqBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(value: ValueResponse?, faqItemClickListener: FAQItemClickListener) {
        binding.tvQuestion.text = value?.title
        // A click does nothing when the entry or its url is null, though a non-null title still
        // shows.
        itemView.setOnClickListener {
            value?.let { data ->
                data.url?.let {
                    faqItemClickListener.onItemClicked(it)
                }
            }
        }
    }
}
