// Stand-in for the MoEngage rich notification models, a marketing SDK that no registry serves:
// a parsed rich push template. Every property is a plain val, so the builder can smart-cast.
package com.moengage.richnotification.internal.models

import com.moengage.pushbase.model.action.Action

data class Template(
    val templateName: String,
    val defaultText: DefaultText,
    val expandedTemplate: ExpandedTemplate?,
    val assetColor: String,
    val headerStyle: HeaderStyle
)

data class DefaultText(val title: String, val message: String)

data class HeaderStyle(val appNameColor: String?)

data class LayoutStyle(val backgroundColor: String?)

data class WidgetStyle(val backgroundColor: String?)

data class ExpandedTemplate(
    val type: String,
    val layoutStyle: LayoutStyle?,
    val actionButtonList: List<Widget>,
    val cardList: List<Card>
)

class Card(
    val id: Int,
    val widgetList: List<Widget>,
    val actions: Array<Action>
) {
    override fun toString(): String =
        "Card(id=$id, widgetList=$widgetList, actions=${actions.contentToString()})"
}

class Widget(
    val type: String,
    val id: Int,
    val content: String,
    val style: WidgetStyle?,
    val actions: Array<Action>
) {
    override fun toString(): String =
        "Widget(type=$type, id=$id, content=$content, style=$style, actions=${actions.contentToString()})"
}
