package com.lorvinor.olamoneyrest.models;

import android.text.SpannableStringBuilder;

/**
 * The soft-block texts with placeholders filled and styling applied.
 */
public class SoftBlockUiConfig {
    public SpannableStringBuilder header;
    public SpannableStringBuilder message;
    public SpannableStringBuilder cta1Text;
    public SpannableStringBuilder cta1Action;
    public SpannableStringBuilder cta2Text;
    public SpannableStringBuilder cta2Action;
    public String texActionUrl;
}
