package com.lorvinor.olamoneyrest.models;

/**
 * A message block of a bottom sheet: an optional icon and styled text lines.
 */
public class BottomSheetMessage {
    public String imgUrl;
    public String[] texts;
}
