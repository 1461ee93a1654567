// Stand-in for the MoEngage rich notification SDK's helper functions, a marketing SDK that no
// registry serves.
@file:JvmName("RichPushUtils")

package com.moengage.richnotification.internal

import android.content.Context
import android.os.Build
import android.text.Spanned
import androidx.annotation.LayoutRes
import androidx.core.text.HtmlCompat
import com.moengage.core.internal.model.SdkInstance

fun getAppName(context: Context): String =
    context.applicationInfo.loadLabel(context.packageManager).toString()

fun getHtmlText(text: String): Spanned =
    HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT)

/** From Android 12 on, custom notification views get the taller layout. */
@LayoutRes
fun getTemplateLayout(@LayoutRes layout: Int, @LayoutRes bigLayout: Int, sdkInstance: SdkInstance): Int {
    val big = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    sdkInstance.logger.log { "RichPushUtils getTemplateLayout() : big layout: $big" }
    return if (big) bigLayout else layout
}
