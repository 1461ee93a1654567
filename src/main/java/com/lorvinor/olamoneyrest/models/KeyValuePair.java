package com.lorvinor.olamoneyrest.models;

/**
 * One row of a transaction breakup or split: a label and its amount.
 */
public class KeyValuePair {
    public String key;
    public double value;
}
