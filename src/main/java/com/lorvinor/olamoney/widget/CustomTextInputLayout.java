/*
 * Wraps a material text input layout with helpers that tint the field's background red on error or
 * green once the error is removed, and that scroll a ScrollView parent to this field.
 */
package com.lorvinor.olamoney.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ScrollView;

import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.olamoney.R;

public class CustomTextInputLayout extends TextInputLayout {

    public CustomTextInputLayout(Context context) {
        super(context);
    }

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showError(CharSequence error) {
        // A null or empty message leaves any current error text as it is, while the red tint is
        // still applied.
        if (!TextUtils.isEmpty(error)) {
            setError(error);
        }
        EditText editText = getEditText();
        if (editText != null) {
            // SRC_IN replaces the background's colors with the tint while keeping its shape.
            editText.getBackground().setColorFilter(getResources().getColor(R.color.error_red), PorterDuff.Mode.SRC_IN);
        }
    }

    public void removeError() {
        setError(null);
        EditText editText = getEditText();
        if (editText != null) {
            editText.getBackground().setColorFilter(getResources().getColor(R.color.container_green), PorterDuff.Mode.SRC_IN);
        }
    }

    public void scrollToTop() {
        if (getParent() instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) getParent();
            // getY is the offset inside the parent, which matches the scroll position only because
            // a direct ScrollView parent is required.
            final int top = (int) getY();
            scrollView.smoothScrollTo(0, top);
        }
    }
}
