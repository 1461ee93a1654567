/*
 * Lists saved cards for a ListView, each row with a delete button. addCards builds the list.
 * getView fills each row with a network logo, credit or debit label, grouped masked number and
 * expiry date. The delete button asks for confirmation, with a stronger warning when the card
 * matches the masked card given to setSiMaskedCard, then shows a progress dialog and calls
 * deleteSavedCard. mDeleteCardCallback dismisses the dialog, then either removes the card and
 * refreshes the list or shows an error dialog. Tapping the row itself only shows a toast.
 */
package com.lorvinor.olamoney.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.analytics.EventsManager;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.models.SiStatusEnum;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.Constants;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.LinkedList;
import java.util.List;

public class DeletableSavedCardsAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater inflater;

    private List<Card> mDeletableCardList;

    /**
     * Holds the progress dialog from the latest delete; each delete replaces it, and the callback
     * dismisses it on either outcome for request 135.
     */
    private AlertDialog mProgressDialog;

    private OlaClient mOlaClient;

    /**
     * Masked number set from outside; compared case-insensitively with card.cardNo to pick the
     * confirmation wording and to reset the SI status after a deletion.
     */
    private String mSiMaskedCard;

    public DeletableSavedCardsAdapter(Context context) {
        // Fails fast on a null context, because the inflater, the client and every dialog need
        // one.
        if (context == null) throw new IllegalArgumentException("No Context");
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        mOlaClient = OlaClient.getInstance(mContext);
    }

    @Override
    public int getCount() {
        // The list is created lazily by addCards, so null means no cards have been added yet and
        // the count is 0.
        return mDeletableCardList != null ? mDeletableCardList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDeletableCardList != null ? mDeletableCardList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Item ids come from Card.hashCode, so cards with equal hashes share an id.
        return mDeletableCardList != null ? mDeletableCardList.get(position).hashCode() : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.deletable_saved_card_item, parent, false);
        }
        if (mDeletableCardList != null && mDeletableCardList.get(position) != null) {
            final Card card = mDeletableCardList.get(position);
            ImageView logo = row.findViewById(R.id.network_logo);
            TextView bankName = row.findViewById(R.id.bank_name);
            TextView maskedNumber = row.findViewById(R.id.masked_card_number);
            TextView expiryDate = row.findViewById(R.id.expiry_date);
            // -1 means no logo and is kept when cardBin is empty. When Utils.isValid rejects the
            // id, the logo is cleared so a recycled row does not show the previous card's logo.
            int resourceId = -1;
            if (!TextUtils.isEmpty(card.cardBin)) {
                resourceId = whichLogo(Card.getCardType(card.cardBin));
            }
            if (Utils.isValid(resourceId))
                logo.setImageDrawable(ContextCompat.getDrawable(mContext, resourceId));
            else
                logo.setImageDrawable(null);

            // Only the value "CC" (any case) gives the credit label; any other value, including
            // null, gives the debit label.
            if ("CC".equalsIgnoreCase(card.cardType)) {
                bankName.setText(R.string.credit_card);
            } else {
                bankName.setText(R.string.debit_card);
            }

            if (!TextUtils.isEmpty(card.cardNo)) {
                maskedNumber.setText(formatCardNumber(card.cardBin, card.cardNo));
            } else {
                maskedNumber.setText("");
            }

            // Needs both month and year; the row shows them as "Expiry " followed by month, a
            // slash and year.
            if (!TextUtils.isEmpty(card.expiryMonth) && !TextUtils.isEmpty(card.expiryYear)) {
                expiryDate.setText("Expiry " + card.expiryMonth + "/" + card.expiryYear);
                expiryDate.setVisibility(View.VISIBLE);
            } else {
                // Hiding here means a recycled row must have the date made visible again, which
                // the branch above does.
                expiryDate.setVisibility(View.GONE);
            }
            final View finalRow = row;
            // The listener is set again on every getView, so a recycled row captures the card now
            // at this position.
            finalRow.findViewById(R.id.card_delete_button).setOnClickListener((v) -> {
                // Runs only when the user confirms; the result comes back through
                // mDeleteCardCallback.
                DialogInterface.OnClickListener dialogListener = (dialog, which) -> {
                    EventsManager.tagEvent("delete card delete click event");
                    mProgressDialog = LollipopAlertDialog.showProgressDialogWithMessage(mContext, mContext.getString(R.string.please_wait));
                    mOlaClient.deleteSavedCard(card, mDeleteCardCallback);
                };
                // The matched card gets its own title, message and a Delete/Cancel choice instead
                // of Yes/No.
                if (card.cardNo.equalsIgnoreCase(mSiMaskedCard)) {
                    LollipopAlertDialog.showAlertDialog(mContext, mContext.getString(R.string.confirm_delete_card_si_title), mContext.getString(R.string.confirm_delete_card_si_message),
                            mContext.getString(R.string.text_delete), dialogListener,
                            mContext.getString(R.string.cancel_dialog), null);
                } else {
                    LollipopAlertDialog.showAlertDialog(mContext, mContext.getString(R.string.confirm_delete_card_title), mContext.getString(R.string.confirm_delete_card_message),
                            mContext.getString(R.string.yes), dialogListener,
                            mContext.getString(R.string.no), null);
                }
            });

            // Rows cannot be edited; a tap only shows a toast.
            finalRow.setOnClickListener((v) -> Utils.showCustomTextToast(mContext, mContext.getString(R.string.cannot_edit_card)));
            return row;
        }
        return null;
    }

    /**
     * Appends without removing duplicates; cardList must be non-null, because addAll throws on
     * null.
     */
    public void addCards(final List<Card> cardList) {
        if (mDeletableCardList == null) {
            mDeletableCardList = new LinkedList<>();
        }
        mDeletableCardList.addAll(cardList);
        notifyDataSetChanged();
    }

    private OlaMoneyCallback mDeleteCardCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse response) {
            // Reacts only to request 135 with a Card payload; List.remove uses Card.equals, and if
            // no card matches, the list is not refreshed.
            if (response.which == 135 && response.data instanceof Card) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Card card = (Card) response.data;
                if (mDeletableCardList.remove(card)) {
                    DeletableSavedCardsAdapter.this.notifyDataSetChanged();
                    DeletableSavedCardsAdapter.this.notifyDataSetInvalidated();
                    // Deleting the card that matches mSiMaskedCard resets the shared SI status to
                    // none.
                    if (card.cardNo.equalsIgnoreCase(mSiMaskedCard)) {
                        OMSessionInfo.getInstance().setSiStatus(SiStatusEnum.none);
                    }

                }
            }
        }

        @Override
        public void onFailure(OlaResponse response) {
            // An insufficient_permissions error shows the server's message, or a fallback string
            // when it is empty; every other failure gets the generic dialog.
            if (response != null && response.which == 135) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if (response.data instanceof ErrorResponse) {
                    ErrorResponse error = (ErrorResponse) response.data;
                    if (Constants.serverErrorCodes.insufficient_permissions.name().equals(error.errorCode)) {
                        String message = error.message;
                        if (TextUtils.isEmpty(message)) {
                            message = mContext.getString(R.string.delete_card_fail_ride_message);
                        }
                        LollipopAlertDialog.showInfoDialog(mContext, mContext.getString(R.string.delete_card_fail_ride_title), message, mContext.getString(R.string.got_it), null);
                    } else {
                        showFailureDialog();
                    }
                } else {
                    showFailureDialog();
                }
            }
        }
    };

    private void showFailureDialog() {
        LollipopAlertDialog.showInfoDialog(mContext, mContext.getString(R.string.sorry_header),
                mContext.getString(R.string.delete_card_sorry_message),
                mContext.getString(R.string.got_it), null);
    }

    /**
     * Maps a card network to its small logo; SMAE shares the Maestro logo, and types without a
     * case return -1.
     */
    private int whichLogo(final Card.CardType cardType) {
        switch (cardType) {
            case VISA: {
                return com.lorvinor.olamoneyrest.R.drawable.visa_small_logo;
            }

            case MAES:
            case SMAE: {
                return com.lorvinor.olamoneyrest.R.drawable.maestro_small_logo;
            }

            case MAST:
                return com.lorvinor.olamoneyrest.R.drawable.mastercard_small_logo;

            case AMEX:
                return com.lorvinor.olamoneyrest.R.drawable.american_express_small_logo;

            default:
                return -1;
        }
    }

    /**
     * For VISA, MAES, MAST and DEFAULT, two spaces follow every fourth character, and one trailing
     * space is then removed. For AMEX, breaks follow the 4th character and the character at length
     * minus 5, so 15 characters group as 4, 6 and 5. Types with no case, such as SMAE, give an
     * empty string.
     */
    private String formatCardNumber(final String cardBIN, String cardNumber) {
        final Card.CardType cardType = Card.getCardType(cardBIN);
        final StringBuilder formattedCardNumber = new StringBuilder();
        int i;
        switch (cardType) {
            case VISA:
            case MAES:
            case MAST:
            case DEFAULT:
                i = 1;
                while (i <= cardNumber.length()) {
                    formattedCardNumber.append(cardNumber.charAt(i - 1));
                    if (i % 4 == 0) {
                        formattedCardNumber.append("  ");
                    }
                    i++;
                }

                if (formattedCardNumber.length() > 0 && formattedCardNumber.charAt(formattedCardNumber.length() - 1) == ' ') {
                    formattedCardNumber.deleteCharAt(formattedCardNumber.length() - 1);
                }
                break;

            case AMEX:
                i = 1;
                while (i <= cardNumber.length()) {
                    formattedCardNumber.append(cardNumber.charAt(i - 1));

                    if (i == 4 || i == cardNumber.length() - 5) {
                        formattedCardNumber.append("  ");
                    }
                    ++i;
                }
                if (formattedCardNumber.length() > 0 && formattedCardNumber.charAt(formattedCardNumber.length() - 1) == ' ') {
                    formattedCardNumber.deleteCharAt(formattedCardNumber.length() - 1);
                }
                break;
        }
        return formattedCardNumber.toString();
    }

    public void setSiMaskedCard(String siMaskedCard) {
        this.mSiMaskedCard = siMaskedCard;
    }
}
