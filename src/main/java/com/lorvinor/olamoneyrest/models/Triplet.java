package com.lorvinor.olamoneyrest.models;

/**
 * A subscription input: field name, its label and the value entered.
 */
public class Triplet {
    public String name;
    public String label;
    public String value;

    public Triplet(String name, String label, String value) {
        this.name = name;
        this.label = label;
        this.value = value;
    }
}
