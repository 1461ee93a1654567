/*
 * Keeps a set of distinct, trimmed inputs under one key in the same "autotext" preferences file
 * used by AutoInputTextHelper. Both classes read and write the same data when given the same key.
 */
package com.lorvinor.olamoneyrest.utils.inputcaching

import android.content.Context
import android.content.SharedPreferences

class UserInputSharedPreference constructor(context: Context,key: String) {

    val sharedPrefFile: String = "autotext"
    var mKey: String = key
    var mSharedPreferences: SharedPreferences

    init {
        mSharedPreferences = context.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE)
    }

    fun getRecentInputSet(): HashSet<String> {
        return mSharedPreferences?.getStringSet(mKey, hashSetOf()) as HashSet<String>
    }

    fun addValue(value: String) {
        // The stored set is copied before adding, because the set returned by getStringSet must
        // not be changed in place. Nothing is written when the trimmed value is already present.
        val textInputSharedPrefSet: HashSet<String> = HashSet(getRecentInputSet())
        if (!textInputSharedPrefSet.contains(value.trim())) {
            textInputSharedPrefSet.add(value.trim())
            saveDataSet(textInputSharedPrefSet)
        }
    }

    private fun saveDataSet(textSet: Set<String>) {
        val editor = mSharedPreferences.edit()
        editor.putStringSet(mKey, textSet)
        editor.apply()
        editor.commit()
    }
}
