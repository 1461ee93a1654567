/*
 * Mirrors the text of a hidden edit text into a row of one-character cells. init reads maxLength,
 * inputType, background colour and filler drawable, caps the edit text at maxLength and inflates
 * that many cells. A TextWatcher then calls showText after every edit, which fills the first cells
 * with characters and resets the rest. Tapping the cell row moves the cursor and keyboard to the
 * hidden field, and focus changes set the row's selected state.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.utils.Utils;

/**
 * Shows a hidden edit text as a row of maxLength cells, one character a cell. Cells still empty
 * show the filler drawable; filled ones the character on the background colour. The edit text
 * holds the value.
 */
public class VeilingTextView extends FrameLayout {
    private LinearLayout mVeilingContainer;
    /**
     * Starts empty and is replaced in init with one cell per allowed character.
     */
    private TextView[] mTextViews = new TextView[0];
    private AppCompatEditText mVeiledEditText;
    private Drawable mFillerDrawable;
    private int mBackgroundColor = Color.TRANSPARENT;

    public VeilingTextView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public VeilingTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attributeSet) {
        inflate(context, R.layout.layout_veiling_textview, this);
        mVeiledEditText = findViewById(R.id.veiled_edit_text);
        mVeilingContainer = findViewById(R.id.veiling_container);
        mVeiledEditText.addTextChangedListener(mTextChangeListener);
        // Mirrors the hidden field's focus as the row's selected state.
        mVeiledEditText.setOnFocusChangeListener((view, hasFocus) -> mVeilingContainer.setSelected(hasFocus));
        mVeilingContainer.setOnClickListener(view -> getFocus());

        // Defaults when no attributes are given or one is missing: a single cell and plain text
        // input.
        int maxLength = 1;
        int inputType = InputType.TYPE_CLASS_TEXT;
        if (attributeSet != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet,
                    R.styleable.VeilingTextView, 0, 0);
            try {
                maxLength = typedArray.getInt(R.styleable.VeilingTextView_android_maxLength, 1);
                inputType = typedArray.getInt(R.styleable.VeilingTextView_android_inputType, inputType);
                mBackgroundColor = typedArray.getColor(R.styleable.VeilingTextView_backgroundColor, Color.TRANSPARENT);
                mFillerDrawable = typedArray.getDrawable(R.styleable.VeilingTextView_fillerDrawable);
            } finally {
                typedArray.recycle();
            }
        }
        // The length filter keeps the text no longer than the number of cells, so showText never
        // gets more characters than cells.
        mVeiledEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        mVeiledEditText.setInputType(inputType);
        mTextViews = new TextView[maxLength];
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < maxLength; i++) {
            // Inflated against the container so its layout params fit, but attached only by the
            // addView below.
            mTextViews[i] = (TextView) inflater.inflate(R.layout.individual_veiling_textview, mVeilingContainer, false);
            mVeilingContainer.addView(mTextViews[i]);
        }
        // Draws the initial state, with every cell empty on the filler.
        showText("");
    }

    private void showText(CharSequence text) {
        for (int i = 0; i < mTextViews.length; i++) {
            // Example: with four cells and text 12, cells 1 and 2 show 1 and 2 on the background
            // colour, and cells 3 and 4 are empty on the filler.
            if (i < text.length()) {
                mTextViews[i].setText(String.valueOf(text.charAt(i)));
                mTextViews[i].setBackground(new ColorDrawable(mBackgroundColor));
            } else {
                mTextViews[i].setText("");
                // Each empty cell gets its own copy from the constant state, since one Drawable
                // instance holds a single set of bounds. With no filler the background is cleared.
                mTextViews[i].setBackground(mFillerDrawable == null || mFillerDrawable.getConstantState() == null
                        ? mFillerDrawable : mFillerDrawable.getConstantState().newDrawable());
            }
        }
    }

    private final TextWatcher mTextChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after every change, deletions included, so cells emptied by a delete go back to
            // the filler.
            showText(editable);
        }
    };

    public Editable getText() {
        // The hidden field's live Editable; changes made through it also trigger showText.
        return mVeiledEditText.getText();
    }

    /**
     * Puts the cursor at the end of the value and opens the keyboard for it.
     */
    public void getFocus() {
        // Cursor at the end, so new typing appends after the existing characters.
        mVeiledEditText.setSelection(mVeiledEditText.length());
        Utils.showKeyboard(mVeiledEditText);
    }
}
