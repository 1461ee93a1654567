/*
 * Shows a one-time code as a row of per-character cells over a hidden edit text that actually
 * receives the input. Every edit triggers the text watcher, which copies each entered character
 * into its cell, fills the remaining cells with a colored bullet, notifies the optional listener
 * and clears the inline error. Tapping the row moves the cursor to the end and opens the keyboard,
 * and focus on the edit text is mirrored as the row's selected state. The cell count comes from
 * android:maxLength in the XML attributes, so cells exist only when the view is built with
 * attributes.
 */
package com.lorvinor.olamoney.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.utils.Utils;

public class CustomOtpTextView extends FrameLayout {
    private int mMaxLength;
    private LinearLayout mVeilingContainer;
    private TextView[] mTextViews;
    private AppCompatEditText mVeiledEditText;
    private AppCompatTextView mVeilingError;
    private SpannableString mBulletString;
    private OTPChangeNotifier mOTPChangeNotifier;

    /**
     * Tapping anywhere on the cell row sends input to the hidden edit text; placing the cursor at
     * the end makes new digits append rather than insert mid-code.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Move cursor to the end of input-text
            mVeiledEditText.setSelection(mVeiledEditText.getText().length());
            Utils.showKeyboard(mVeiledEditText);
        }
    };

    /**
     * Mirrors the edit text's focus onto the row's selected state, so the row's background can
     * show a focused look.
     */
    private OnFocusChangeListener mFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            mVeilingContainer.setSelected(b);
        }
    };

    private TextWatcher mTextChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // With no cells (view built without attributes) length is forced to 0; e.g. maxLength
            // 6 and text "42" set cells 0 and 1 to '4' and '2', then cells 2 to 5 to bullets.
            int length = mTextViews == null ? 0 : editable.length();
            int index = 0;
            for (index = 0; index < length; index++) {
                mTextViews[index].setText(String.valueOf(editable.charAt(index)));
            }
            // Continues from where the first loop stopped; the length filter keeps the text no
            // longer than mMaxLength, so index stays inside the array.
            for (; index < mMaxLength; index++) {
                mTextViews[index].setText(mBulletString);
            }
            if (mOTPChangeNotifier != null) {
                mOTPChangeNotifier.onOTPChanged();
            }
            // Any edit wipes a shown error, so callers must set an error after changing the text,
            // not before.
            setInlineError(null);
        }
    };

    public CustomOtpTextView(Context context) {
        super(context);
        init(context, null);
    }

    public CustomOtpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void setOTPChangeNotifier(OTPChangeNotifier otpChangeListener) {
        mOTPChangeNotifier = otpChangeListener;
    }

    /**
     * Null clears the message.
     */
    public void setInlineError(String errorMessage) {
        if (errorMessage == null) {
            mVeilingError.setText("");
        } else {
            mVeilingError.setText(errorMessage);
        }
    }

    public String getText() {
        return mVeiledEditText.getText().toString();
    }

    public void setText(String message) {
        mVeiledEditText.setText(message);
    }

    /**
     * True only once exactly mMaxLength characters are entered; without attributes mMaxLength is
     * 0, so an empty field counts as complete.
     */
    public boolean isComplete() {
        return mMaxLength == mVeiledEditText.length();
    }

    /**
     * Goes through the text watcher, so cells reset to bullets, the listener fires and the error
     * clears.
     */
    public void clear() {
        mVeiledEditText.setText("");
    }

    private void init(Context context, AttributeSet attrs) {
        // One span string is shared by every empty cell.
        mBulletString = new SpannableString(context.getString(com.lorvinor.olamoney.R.string.bullet_char));
        mBulletString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.upi_poll_time_text)),
                0, mBulletString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        inflate(context, com.lorvinor.olamoney.R.layout.layout_custom_otp_textview, this);

        mVeiledEditText = findViewById(com.lorvinor.olamoney.R.id.veiled_edit_text);
        mVeilingContainer = findViewById(com.lorvinor.olamoney.R.id.veiling_container);
        mVeilingError = findViewById(com.lorvinor.olamoney.R.id.otp_error);

        mVeiledEditText.addTextChangedListener(mTextChangeListener);
        mVeiledEditText.setOnFocusChangeListener(mFocusChangeListener);
        // Forces the row to fill the parent's width whatever the layout XML says.
        mVeilingContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mVeilingContainer.setOnClickListener(mOnClickListener);

        // Without attributes no cells are created and mMaxLength stays 0.
        if (attrs == null) return;
        Resources.Theme theme = context.getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, com.lorvinor.olamoney.R.styleable.CustomOtpTextView, 0, 0);
        try {
            // Defaults are 1 cell and 20 px when the attributes are absent.
            mMaxLength = typedArray.getInt(com.lorvinor.olamoney.R.styleable.CustomOtpTextView_android_maxLength, 1);
            float textSize = typedArray.getDimension(com.lorvinor.olamoney.R.styleable.CustomOtpTextView_android_textSize, 20.0F);

            // The filter caps input at the cell count, which the watcher's loops rely on.
            mVeiledEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
            mVeiledEditText.setEms(mMaxLength);
            mTextViews = new TextView[mMaxLength];

            LayoutInflater inflater = LayoutInflater.from(context);
            for (int index = 0; index < mMaxLength; index++) {
                mTextViews[index] = (TextView) inflater.inflate(R.layout.individual_veiling_textview, mVeilingContainer, false);
                mTextViews[index].setTextColor(ContextCompat.getColor(context, R.color.lnp_text_color));
                // getDimension already returns pixels, hence COMPLEX_UNIT_PX.
                mTextViews[index].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                mTextViews[index].setText(mBulletString);

                ((LinearLayout.LayoutParams) mTextViews[index].getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams) mTextViews[index].getLayoutParams()).weight = 1;
                // Each cell got zero width and weight 1 just above, so all cells share the row's
                // width equally.
                mVeilingContainer.addView(mTextViews[index]);
            }
        } catch (Exception e) {
            // Do Nothing.
        } finally {
            // Recycled in finally so the TypedArray is released even when setup throws.
            typedArray.recycle();
        }
    }

    /**
     * Called after every text change, including clear and setText.
     */
    public interface OTPChangeNotifier {
        void onOTPChanged();
    }
}
