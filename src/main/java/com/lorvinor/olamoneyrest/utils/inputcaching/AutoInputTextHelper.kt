/*
 * Gives an AutoCompleteTextView a list of recent inputs as suggestions, and saves them as a string
 * set in the "autotext" preferences under the key passed in as textViewResourceId. The constructor
 * loads the saved set into items, passes that list to an AutoInputTextAdapter, and sets the click
 * and focus listeners. Callers invoke addRecentInput after the user submits. It trims the current
 * text and lets the adapter decide whether the text is new. The stored set is rewritten only when
 * the adapter reports a change.
 */
package com.lorvinor.olamoneyrest.utils.inputcaching

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import com.lorvinor.olamoneyrest.R

class AutoInputTextHelper(autoOperatorEditText: AutoCompleteTextView, context: Context, resource: Int,
                          textViewResourceId: String) {
    /**
     * Set by a suggestion click or by addRecentInput. Reading it before either has happened throws
     * UninitializedPropertyAccessException.
     */
    lateinit var selectedInputText: String
    val sharedPrefFile = "autotext"
    val MAX_INPUT_SUGGESTION_COUNT = 4
    var items = arrayListOf<String>()
    private var mAutoOperatorEditText: AutoCompleteTextView
    var mAutoInputTextAdapter: AutoInputTextAdapter
    var mContext: Context
    var sharedPreferences: SharedPreferences
    var key: String

    init {
        mAutoOperatorEditText = autoOperatorEditText
        mContext = context;
        this.key = textViewResourceId.toString()
        sharedPreferences = context.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE)
        var set: HashSet<String> = hashSetOf()
        // A set saved earlier under this key replaces the empty default. Because it is a set, a
        // restart keeps no entry order and no duplicates.
        set = sharedPreferences.getStringSet(key, set) as HashSet<String>
        items.clear()
        items.addAll(set)
        mAutoInputTextAdapter = AutoInputTextAdapter(context, resource, R.id.lbl_name, items)
        mAutoOperatorEditText.setAdapter(mAutoInputTextAdapter)

        mAutoOperatorEditText.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            selectedInputText = parent.getItemAtPosition(position) as String
        }

        // Refreshes the adapter on every focus change, whether focus is gained or lost.
        mAutoOperatorEditText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            mAutoInputTextAdapter.notifyDataSetChanged();
        }
    }

    fun addRecentInput() {
        selectedInputText = mAutoOperatorEditText.text.toString().trim()
        val isDataChange = mAutoInputTextAdapter.addAutoText(selectedInputText)
        if (isDataChange) {
            var autoTextList = mAutoInputTextAdapter.retrieveAutoTextList()
            // Writes the adapter's whole list, replacing the previous set stored under this key.
            saveDataSet(autoTextList.toHashSet(), this.key)
        }
    }

    private fun addAutoText(inputText: String): Boolean {
        var isDataChange = false
        if (inputText.length > 0 && !items.contains(inputText.trim())) {
            if (items.size > MAX_INPUT_SUGGESTION_COUNT) {
                items.removeAt(0)
            }
            items.add(inputText.trim())
            mAutoInputTextAdapter.reSetAutoText(items.toHashSet())
            saveDataSet(items.toHashSet(), key)
            mAutoInputTextAdapter.notifyDataSetChanged()
            isDataChange = true
        }
        return isDataChange
    }

    fun retrieveAutoTextList(): List<String> =  mAutoInputTextAdapter.retrieveAutoTextList()

    private fun saveDataSet(textSet: Set<String>, key: String) {
        val editor = sharedPreferences.edit()
        editor.putStringSet(key, textSet)
        editor.apply()
        editor.commit()
    }
}
