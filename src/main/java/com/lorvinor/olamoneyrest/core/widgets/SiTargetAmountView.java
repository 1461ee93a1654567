/*
 * Amount entry field with three suggestion buttons; the text is kept starting with a currency
 * prefix, and the button whose stored amount equals the typed amount is shown selected. init
 * writes the prefix and attaches a TextWatcher. Later changes, whether typed, from a button click
 * or from setTextAmount, pass through that watcher, which strips the first character and parses
 * the rest as an integer. It then updates the three selected states and reports the amount to the
 * listener. Each stored button amount starts at 0 until setButtonAmount sets it.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvinor.olamoneyrest.R;

public class SiTargetAmountView extends LinearLayout implements View.OnClickListener {

    /**
     * Button numbers accepted by setButtonAmount; any other value leaves the buttons unchanged.
     */
    public static final int BUTTON1 = 1;
    public static final int BUTTON2 = 2;
    public static final int BUTTON3 = 3;

    private EditText mAmountEditText;
    private Button mSuggestionButton1;
    private Button mSuggestionButton2;
    private Button mSuggestionButton3;
    private TargetAmountInterface mAmountInterface;
    private String mRupeeText;
    /**
     * Amounts shown on the buttons and compared with the parsed input in the watcher; 0 until
     * setButtonAmount sets them.
     */
    private int mAmount1;
    private int mAmount2;
    private int mAmount3;

    public SiTargetAmountView(Context context) {
        super(context);

        init();
    }

    public SiTargetAmountView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_si_target_edit, this);

        mAmountEditText = findViewById(R.id.target_amount_edit);
        mSuggestionButton1 = findViewById(R.id.amount_suggestion_1);
        mSuggestionButton2 = findViewById(R.id.amount_suggestion_2);
        mSuggestionButton3 = findViewById(R.id.amount_suggestion_3);

        mRupeeText = getContext().getString(R.string.rs);
        // Starting with the prefix and the cursor after it puts typed digits behind the prefix;
        // the watcher is attached afterwards, so this first setText reports nothing to the
        // listener.
        mAmountEditText.setText(mRupeeText);
        mAmountEditText.setSelection(mRupeeText.length());
        mAmountEditText.addTextChangedListener(mAmountTextWatcher);

        mSuggestionButton1.setOnClickListener(this);
        mSuggestionButton2.setOnClickListener(this);
        mSuggestionButton3.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.amount_suggestion_1) {
            // Copies the button's formatted label into the field; the watcher reparses it, so the
            // selected state and the listener follow the same text the button shows.
            mAmountEditText.setText(mSuggestionButton1.getText());
            mAmountEditText.setSelection(mAmountEditText.getText().length());
            mSuggestionButton1.setSelected(true);

        } else if (id == R.id.amount_suggestion_2) {
            mAmountEditText.setText(mSuggestionButton2.getText());
            mAmountEditText.setSelection(mAmountEditText.getText().length());
            mSuggestionButton2.setSelected(true);

        } else if (id == R.id.amount_suggestion_3) {
            mAmountEditText.setText(mSuggestionButton3.getText());
            mAmountEditText.setSelection(mAmountEditText.getText().length());
            mSuggestionButton3.setSelected(true);

        }
    }

    public void setAmountChangeListener(TargetAmountInterface amountChangeListener) {
        mAmountInterface = amountChangeListener;
    }

    public void requestEditFocus() {
        mAmountEditText.requestFocus();
    }

    public void setOnEditorActionListener(
            TextView.OnEditorActionListener onEditorActionListener) {
        mAmountEditText.setOnEditorActionListener(onEditorActionListener);
    }

    /**
     * Converts paise to whole units by integer division, dropping any remainder: 12345 paise
     * becomes 123. Zero or a negative value clears the field, after which the watcher puts the
     * prefix back.
     */
    public void setTextAmount(long targetAmount_paise) {

        if (targetAmount_paise > 0) {
            long value = targetAmount_paise / 100;
            mAmountEditText.setText((getContext()
                    .getString(R.string.rs_format, String.valueOf(value))));
        } else mAmountEditText.setText("");

        // Moves the cursor to the end of whatever the watcher left in the field.
        mAmountEditText.setSelection(mAmountEditText.getText().length());
    }

    public void setButtonAmount(int button, int amount) {

        // The label uses the same format string as setTextAmount, and the stored amount is the raw
        // integer passed in.
        String buttonAmount = getContext()
                .getString(R.string.rs_format, String.valueOf(amount));

        switch (button) {
            case BUTTON1:
                mAmount1 = amount;
                mSuggestionButton1.setText(buttonAmount);
                break;

            case BUTTON2:
                mAmount2 = amount;
                mSuggestionButton2.setText(buttonAmount);
                break;

            case BUTTON3:
                mAmount3 = amount;
                mSuggestionButton3.setText(buttonAmount);
                break;

        }
    }

    /**
     * Drops the first character and parses the rest; an unparseable remainder returns 0, and so
     * does empty text.
     */
    public int getAmount() {
        if (!TextUtils.isEmpty(mAmountEditText.getText())) {
            try {
                return Integer.parseInt(mAmountEditText.getText()
                        .toString().substring(1));
            } catch (NumberFormatException e) {
                return 0;
            }
        } else return 0;

    }

    private TextWatcher mAmountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String input = editable.toString();

            // Empty text, or text that no longer starts with the prefix (for example after the
            // user deletes it), is replaced by the bare prefix; that setText re-enters this
            // watcher, which then takes the prefixed branch.
            if (!TextUtils.isEmpty(input) && input.startsWith(mRupeeText)) {

                String amountText = input.substring(1);
                int inputAmount = 0;

                if (!TextUtils.isEmpty(amountText)) {
                    try {
                        inputAmount = Integer.parseInt(amountText);
                    } catch (NumberFormatException exception) {
                        inputAmount = 0;
                    }
                }

                // Checked in order, so if two buttons hold the same amount the first wins, and no
                // match clears all three; input 500 with buttons 200, 500 and 1000 selects only
                // the second.
                if (inputAmount == mAmount1) {
                    mSuggestionButton1.setSelected(true);
                    mSuggestionButton2.setSelected(false);
                    mSuggestionButton3.setSelected(false);
                } else if (inputAmount == mAmount2) {
                    mSuggestionButton1.setSelected(false);
                    mSuggestionButton2.setSelected(true);
                    mSuggestionButton3.setSelected(false);
                } else if (inputAmount == mAmount3) {
                    mSuggestionButton1.setSelected(false);
                    mSuggestionButton2.setSelected(false);
                    mSuggestionButton3.setSelected(true);
                } else {
                    mSuggestionButton1.setSelected(false);
                    mSuggestionButton2.setSelected(false);
                    mSuggestionButton3.setSelected(false);
                }

                // The listener hears every prefixed change, including 0 for an empty or
                // unparseable amount.
                if (mAmountInterface != null) {
                    mAmountInterface.onAmountChanged(inputAmount);
                }

            } else {
                mAmountEditText.setText(mRupeeText);
                mAmountEditText.setSelection(mRupeeText.length());
            }
        }
    };

    public interface TargetAmountInterface {
        void onAmountChanged(int amount);
    }


}
