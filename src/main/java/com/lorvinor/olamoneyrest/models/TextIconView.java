/*
 * Pairs a text with an icon string; the constructor sets only the text.
 */
package com.lorvinor.olamoneyrest.models;

public class TextIconView {
    public String text;
    public String icon;

    public TextIconView(String s, Object o) {
        text = s;
    }
}
