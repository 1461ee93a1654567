package com.lorvinor.olamoney;

/**
 * This class triggers initiation of data binding class internally
 */
public class DataBindingTriggerClass {
}
