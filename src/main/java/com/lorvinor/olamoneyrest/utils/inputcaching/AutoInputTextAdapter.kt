/*
 * Offers earlier inputs as suggestions: addAutoText and reSetAutoText change a private saved list,
 * and the filter copies the matching part of that list into the adapter's shown items when results
 * are published. Every access to the saved list locks on the list itself, because Filter runs
 * performFiltering on a worker thread.
 */
package com.lorvinor.olamoneyrest.utils.inputcaching

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter

/**
 * Suggests the inputs entered before. The filter offers every saved input that starts with the
 * typed text, ignoring case.
 */
class AutoInputTextAdapter(context: Context, resource: Int, textViewResourceId: Int,
                           items: List<String>) :
    ArrayAdapter<String>(context, resource, textViewResourceId, ArrayList(items)) {

    /**
     * A second copy, kept apart from the items the adapter shows, so clearing the shown items in
     * publishResults loses no saved input.
     */
    private val mAutoTextList = ArrayList(items)

    /**
     * Adds a trimmed, non-empty text that is not saved yet; returns whether the list changed.
     */
    fun addAutoText(text: String): Boolean {
        val input = text.trim()
        synchronized(mAutoTextList) {
            if (input.isEmpty() || mAutoTextList.contains(input)) {
                return false
            }
            mAutoTextList.add(input)
        }
        return true
    }

    fun retrieveAutoTextList(): List<String> = synchronized(mAutoTextList) { ArrayList(mAutoTextList) }

    fun reSetAutoText(texts: HashSet<String>) {
        synchronized(mAutoTextList) {
            mAutoTextList.clear()
            mAutoTextList.addAll(texts)
        }
    }

    private val mFilter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val prefix = constraint?.toString()?.trim() ?: ""
            // A null or blank constraint gives an empty prefix, which matches every saved input;
            // the prefix "ab" matches "ABC" but not "xab".
            val matches = synchronized(mAutoTextList) { mAutoTextList.filter { it.startsWith(prefix, true) } }
            return FilterResults().apply {
                values = matches
                count = matches.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            clear()
            (results?.values as? List<String>)?.let { addAll(it) }
            if ((results?.count ?: 0) > 0) notifyDataSetChanged() else notifyDataSetInvalidated()
        }
    }

    override fun getFilter(): Filter = mFilter
}
