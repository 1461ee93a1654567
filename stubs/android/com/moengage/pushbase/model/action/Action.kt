// Stand-in for the MoEngage push SDK's action model, a marketing SDK that no registry serves: an
// action of a push (for example "navigate" or "remindLater") with the JSON it came in.
package com.moengage.pushbase.model.action

import org.json.JSONObject

open class Action(val actionType: String, val payload: JSONObject) {
    override fun toString(): String = "Action(actionType=$actionType, payload=$payload)"
}
