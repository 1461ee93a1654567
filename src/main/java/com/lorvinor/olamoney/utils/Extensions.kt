package com.lorvinor.olamoney.utils

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView

/**
 * Disables long click, text selection and copy and paste option for text views
 */
fun TextView.disableCopyPaste() {
    // Disable long click
    isLongClickable = false
    // Disable selection
    setTextIsSelectable(false)
    customSelectionActionModeCallback = object : ActionMode.Callback {
        // Called when action mode is first created. Returning false suppresses the selection menu
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu): Boolean {
            return false
        }

        // Called to refresh the action mode menu
        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu): Boolean {
            return false
        }

        // Called when user exits the action mode
        override fun onDestroyActionMode(mode: ActionMode?) {
            // No implementation necessary
        }

        // Called when user selects a contextual menu item
        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem): Boolean {
            return false
        }
    }
}
