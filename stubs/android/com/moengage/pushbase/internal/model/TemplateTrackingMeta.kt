// Stand-in for the MoEngage push SDK's template tracking model, a marketing SDK that no registry
// serves: which template, card and widget a click came from (-1 for none).
package com.moengage.pushbase.internal.model

data class TemplateTrackingMeta(val templateName: String, val cardId: Int, val widgetId: Int)
