/*
 * Shows a one-time code as a row of single-character cells laid over an edit text that holds the
 * real input. init inflates the layout, reads maxLength and textSize from XML attributes and
 * builds one cell per allowed character, each starting as a coloured bullet. Every edit goes
 * through the text watcher, which copies characters into the cells, fills the rest with bullets,
 * notifies the listener and clears the inline error. Clicking the cell row moves the cursor to the
 * end and asks for the keyboard, and the row is marked selected while the edit text has focus.
 */
package com.lorvinor.olamoneyrest.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.utils.Utils;

public class CustomOtpTextView extends FrameLayout {
    private LinearLayout mVeilingContainer;
    /**
     * One cell per allowed character; it stays null when the view is built without attributes,
     * which the text watcher checks before indexing it.
     */
    private TextView[] mTextViews;
    private AppCompatEditText mVeiledEditText;
    /**
     * Placeholder for empty cells, built once in init and set on every cell that has no character
     * yet.
     */
    private SpannableString mBulletString;
    /**
     * Number of cells and the input length limit; 0 when the view is built without attributes.
     */
    private int mMaxLength;
    private AppCompatTextView mVeilingError;
    /**
     * Optional listener called after every text change; may be null.
     */
    private OTPChangeNotifier mOTPChangeNotifier;

    public interface OTPChangeNotifier {
        void onOTPChanged();
    }

    public CustomOtpTextView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public CustomOtpTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Listeners are attached before attributes are parsed, so they are in place even when there
     * are no attributes and the method returns early.
     */
    private void init(Context context, AttributeSet attributeSet) {
        mBulletString = new SpannableString(context.getString(R.string.bullet_char));
        mBulletString.setSpan(new ForegroundColorSpan(
                        ContextCompat.getColor(context, R.color.upi_poll_time_text)),
                0,
                mBulletString.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        inflate(context, R.layout.layout_custom_otp_textview, this);
        mVeiledEditText = findViewById(R.id.veiled_edit_text);
        mVeilingContainer = findViewById(R.id.veiling_container);
        mVeilingError=findViewById(R.id.otp_error);
        mVeiledEditText.addTextChangedListener(mTextChangeListener);
        mVeiledEditText.setOnFocusChangeListener(mFocusChangeListener);
        // Forcing the row to fill its parent lets the weighted cells below share the full width.
        mVeilingContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // register on click listener on container
        mVeilingContainer.setOnClickListener(mOnClickListener);

        // Without attributes no cells are built and mMaxLength stays 0, so the watcher writes
        // nothing and isComplete is true only for empty text.
        if (attributeSet == null) {
            return;
        }
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet,
                R.styleable.CustomOtpTextView, 0, 0);
        try {
            // get maxLength and default value is 1.
            mMaxLength = typedArray.getInt(R.styleable.CustomOtpTextView_android_maxLength, 1);
            // get textSize for veiling text, default value is 20px
            float textSize = typedArray.getDimension(R.styleable.CustomOtpTextView_android_textSize, 20);
            // apply maxLength to main edittext
            mVeiledEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
            // set width of main edittext in ems
            mVeiledEditText.setEms(mMaxLength);
            // create text view array for dynamic length of text views
            mTextViews = new TextView[mMaxLength];
            // inflater instance
            LayoutInflater inflater = LayoutInflater.from(context);
            // Example: maxLength 6 inflates six cells, each showing the bullet, and adds them in
            // order, so cell i displays character i of the input.
            for (int i = 0; i < mMaxLength; i++) {
                mTextViews[i] = (TextView) inflater.inflate(R.layout.individual_veiling_textview, mVeilingContainer, false);
                // set text color
                mTextViews[i].setTextColor(ContextCompat.getColor(context, R.color.lnp_text_color));
                // set text size in pixels
                mTextViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                // set default bullet text to text view
                mTextViews[i].setText(mBulletString);
                // set layout params for text view
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                        mTextViews[i].getLayoutParams();
                // A zero width with weight 1 gives every cell an equal share of the row width.
                layoutParams.width = 0;
                layoutParams.weight = 1;
                // add it to container
                mVeilingContainer.addView(mTextViews[i]);
            }
        } catch (Exception e) {
            // nothing to handle
        } finally {
            // Recycled in finally so the typed array is returned even when setup throws.
            typedArray.recycle();
        }


    }

    public void setOTPChangeNotifier(OTPChangeNotifier otpChangeNotifier) {
        mOTPChangeNotifier = otpChangeNotifier;
    }

    /**
     * A null message clears the error line; afterTextChanged passes null, so any shown error
     * disappears on the next edit.
     */
    public void setInlineError(String errorMessage) {
        if (errorMessage == null) {
            mVeilingError.setText("");
        } else {
            mVeilingError.setText(errorMessage);
        }
    }

    /**
     * Moves the cursor to the end so new digits are appended rather than inserted, then asks
     * Utils.showKeyboard to raise the keyboard for the edit text.
     */
    private OnClickListener mOnClickListener = view -> {
        mVeiledEditText.setSelection(mVeiledEditText.getText().length());
        Utils.showKeyboard(mVeiledEditText);
    };

    /**
     * The row's selected state follows whether the edit text has focus.
     */
    private OnFocusChangeListener mFocusChangeListener = (view, b) -> mVeilingContainer.setSelected(b);

    private TextWatcher mTextChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Example with maxLength 4 and text "12": cells 0 and 1 show "1" and "2", and cells 2
            // and 3 go back to bullets, so deleting a digit restores its bullet. With no cells the
            // length is taken as 0, and since mMaxLength is then also 0 neither loop runs.
            int editableTextLength = mTextViews == null ? 0 : editable.length();
            int index = 0;
            for (; index < editableTextLength; index++) {
                mTextViews[index].setText(String.valueOf(editable.charAt(index)));
            }
            for (; index < mMaxLength; index++) {
                mTextViews[index].setText(mBulletString);
            }
            // The listener runs after the cells are updated, so it sees the new state; setText and
            // clear also reach it through this watcher.
            if (mOTPChangeNotifier != null) {
                mOTPChangeNotifier.onOTPChanged();
            }
            setInlineError(null);
        }
    };

    public String getText() {
        return mVeiledEditText.getText().toString();
    }

    public void setText(String text) {
        mVeiledEditText.setText(text);
    }

    /**
     * True when the text length equals the cell count, for example 4 of 4 digits entered.
     */
    public boolean isComplete() {
        return (mMaxLength == mVeiledEditText.length());
    }

    /**
     * Setting empty text fires the text watcher, which resets every cell to the bullet and
     * notifies the listener.
     */
    public void clear() {
        mVeiledEditText.setText("");
        mVeilingError.setText("");
    }
}
