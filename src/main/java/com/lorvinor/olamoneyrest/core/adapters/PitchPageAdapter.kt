/*
 * Drives a pitch-page RecyclerView in which every row uses the same layout, chosen by a type
 * string rather than by view type per position. setItems stores the type, the data list and the
 * FAQ listener, then triggers a full rebind. onCreateViewHolder picks a holder class from the
 * type, and onBindViewHolder casts each list element to what that holder expects. So the element
 * class must match the type: header responses for "top", strings for "middle", value responses for
 * "faq".
 */
package com.lorvinor.olamoneyrest.core.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lorvinor.olamoneyrest.databinding.LayoutMoneyTransferPitchPageBinding
import com.lorvinor.olamoneyrest.databinding.LayoutPitchPageFaqBinding
import com.lorvinor.olamoneyrest.databinding.LayoutPitchPageTopBinding
import com.lorvinor.olamoneyrest.interfaces.FAQItemClickListener
import com.lorvinor.olamoneyrest.models.responses.HeaderValueResponse
import com.lorvinor.olamoneyrest.models.responses.ValueResponse

class PitchPageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read in onCreateViewHolder; the default list is empty, so no holder is requested before
     * setItems has set this.
     */
    private lateinit var recyclerType: String
    private lateinit var faqItemClickListener: FAQItemClickListener
    private var recyclerDataList: List<Any>? = ArrayList<Any>()

    fun setItems(
        recyclerType: String,
        recyclerDataList: List<Any>?,
        faqItemClickListener: FAQItemClickListener,
    ) {
        this.recyclerType = recyclerType
        // A null list keeps the previous list instead of clearing it.
        recyclerDataList?.let {
            this.recyclerDataList = it
        }
        this.faqItemClickListener = faqItemClickListener
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        // viewType is ignored, so all rows share one holder class, and any other type string
        // throws.
        when (recyclerType) {
            "top" -> {
                val binding =
                    LayoutPitchPageTopBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false,
                    )
                return PitchFeaturesHolder(binding)
            }

            "middle" -> {
                val binding =
                    LayoutMoneyTransferPitchPageBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false,
                    )
                return TransferMoneyFeaturesHolder(binding)
            }

            "faq" -> {
                val binding =
                    LayoutPitchPageFaqBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false,
                    )
                return FrequentlyAskedQuestions(binding)
            }

            else -> {
                throw Exception("Invalid State Exception")
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        if (holder is PitchFeaturesHolder) {
            holder.bind(recyclerDataList?.get(position) as HeaderValueResponse?)
        } else if (holder is TransferMoneyFeaturesHolder) {
            holder.bind(recyclerDataList?.get(position) as String?)

            // Only the last row hides the progress view. With 3 items, position 2 gives 3 == size
            // and hides it, while recycled holders at other positions show it again.
            if (position + 1 == recyclerDataList?.size) {
                holder.hideLastView()
            } else {
                holder.showLastView()
            }
        } else if (holder is FrequentlyAskedQuestions) {
            val response = (recyclerDataList?.get(position) as ValueResponse?)
            holder.bind(response, faqItemClickListener)
        }
    }

    override fun getItemCount(): Int {
        return recyclerDataList?.size ?: 0
    }
}
