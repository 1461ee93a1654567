/*
 * Lists strings in a RecyclerView and reports a tapped string, together with the adapter's
 * listType tag, to a selection handler. Each row is inflated from single_text_item, and its text
 * view shows list[position]. Each holder registers itself as its row's click listener.
 */
package com.lorvinor.olamoneyrest.core.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.lorvinor.olamoneyrest.R

import java.lang.ref.WeakReference

/**
 * The handler is held through a WeakReference, so the adapter does not keep it reachable.
 */
class TextSearchAdapter(
    var context: Context,
    var list: ArrayList<String>,
    var selectionHandler: WeakReference<TextSelectionHandler>,
    var listType: String,
) : RecyclerView.Adapter<TextSearchAdapter.ViewHolder>() {
    interface TextSelectionHandler {
        fun onTextSelected(text: String, listType: String)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolder {
        val view: View =
            LayoutInflater.from(context).inflate(
                R.layout.single_text_item,
                parent,
                false,
            )
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.mTextView.text = list[position]
    }

    inner class ViewHolder(item: View) : RecyclerView.ViewHolder(item), View.OnClickListener {
        lateinit var mTextView: AppCompatTextView

        init {
            mTextView = item.findViewById(R.id.text)
            item.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // The position is read at click time. get() returns null once the handler has been
            // collected, and the click is then ignored.
            selectionHandler.get()?.onTextSelected(list[adapterPosition], listType)
        }
    }
}
