package com.lorvinor.connect.wrapper

/**
 * @param eventName event name string
 * @param attributes attributes accompanying the event
 */
data class EventData(val eventName:String?, val attributes:Map<String,String>?,val immediate:Boolean?,val url:String?)
