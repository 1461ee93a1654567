/*
 * Callback invoked with a web URL when an FAQ item is clicked.
 */
package com.lorvinor.olamoneyrest.interfaces

interface FAQItemClickListener {

    fun onItemClicked(webUrl: String)
}
