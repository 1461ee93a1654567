/*
 * Drives a RecyclerView list with an optional payment status card at the top, an optional section
 * title, a run of offer cards, and an optional footer at the bottom. getItemCount and
 * getItemViewType work out each row's role from which of the three optional parts are non-null.
 * getCardAtAdapterPosition turns an adapter position back into an index in the card list.
 * onCreateViewHolder inflates one layout per type, and onBindViewHolder routes data by holder
 * class. Clicks and visibility go out through CardAdapterCallback: card rows report a position and
 * card, while the status and footer rows report the clicked view and any NetworkAction stored in
 * its tag.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.kyc.CommonUtils;
import com.lorvinor.olamoneyrest.models.NetworkAction;
import com.lorvinor.olamoneyrest.models.NetworkButton;
import com.lorvinor.olamoneyrest.models.OMCard;
import com.lorvinor.olamoneyrest.models.PaymentStatusFooter;
import com.lorvinor.olamoneyrest.models.TextLinkView;
import com.lorvinor.olamoneyrest.models.responses.JuspayStatusResponse;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.Arrays;
import java.util.List;

public class OMCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; TYPE_NONE
     * covers cards whose cardType is null or not one of the three known strings, and such rows get
     * the empty placeholder.
     */
    private static final int PAYMENT_STATUS_CARD_TYPE = 0;
    private static final int CTA_CARD_TYPE = 1;
    private static final int MERCHANT_CARD_TYPE = 2;
    private static final int PITCH_CARD_TYPE = 3;
    private static final int FOOTER_TYPE = 4;
    private static final int CARD_HEADER_TYPE = 5;
    private static final int TYPE_NONE = -1;

    /**
     * Positions passed to onItemClicked and onItemVisible are adapter positions, so they count the
     * status and title rows; onViewClicked gets a null action when the clicked view's tag is not a
     * NetworkAction.
     */
    public interface CardAdapterCallback {
        void onItemClicked(int position, OMCard cardData);

        void onItemVisible(int position, OMCard cardData);

        void onViewClicked(View v, NetworkAction cardAction);
    }

    private Context mContext;
    /**
     * The caller's list object is stored and later appended to by addCards, so it must be non-null
     * and modifiable; getCardAtAdapterPosition also reads it directly.
     */
    private List<OMCard> mCards;
    private JuspayStatusResponse mHeader;
    private PaymentStatusFooter mFooter;
    /**
     * Null means there is no title row; when set, the title sits at position 0, or at 1 if the
     * status card is present.
     */
    private String mCardHeader;
    /**
     * Read by PaymentStatusCardVH on every bind, so a change only shows after the rebind that
     * showDetailButton triggers.
     */
    private boolean mShowDetailButton;
    private LayoutInflater mInflater;
    private final CardAdapterCallback mCardAdapterCallback;

    /**
     * Header and footer may be null, which removes those rows; the context is kept for the
     * inflater and for the fonts, colours and dimensions the holders look up.
     */
    public OMCardAdapter(JuspayStatusResponse customHeader, List<OMCard> cards,
                         PaymentStatusFooter footer, Context context, CardAdapterCallback adapterCallback) {
        this.mHeader = customHeader;
        this.mCards = cards;
        this.mFooter = footer;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mCardAdapterCallback = adapterCallback;
    }

    /**
     * Replaces any earlier title and appends to the existing cards rather than replacing them; a
     * null title removes the title row.
     */
    public void addCards(String cardHeader, List<OMCard> cards) {
        this.mCardHeader = cardHeader;
        this.mCards.addAll(cards);
        notifyDataSetChanged();
    }

    public void addFooter(PaymentStatusFooter footer) {
        this.mFooter = footer;
        notifyDataSetChanged();
    }

    public void showDetailButton(boolean shouldShow) {
        this.mShowDetailButton = shouldShow;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Each non-null optional part adds one row; for example status card, title, three cards
        // and footer give 6.
        int count = mCards != null ? mCards.size() : 0;
        if (mHeader != null) count++;
        if (mFooter != null) count++;
        if (mCardHeader != null) count++;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The order of checks matters: the status card claims position 0, the title takes the next
        // slot, and the footer takes the last one. For example, with both leading rows present,
        // position 2 is the first card.
        if (position == 0 && mHeader != null) return PAYMENT_STATUS_CARD_TYPE;

        if (mCardHeader != null &&
                (position == 0 || (position == 1 && mHeader != null)))
            return CARD_HEADER_TYPE;

        // The footer check must come before the card lookup, since the last position has no card
        // index and the lookup would run past the end of mCards.
        if (position == getItemCount() - 1 && mFooter != null) return FOOTER_TYPE;

        OMCard cardAtAdapterPosition = getCardAtAdapterPosition(position);
        if (cardAtAdapterPosition.cardType != null) {
            switch (cardAtAdapterPosition.cardType) {
                case "cta_card":
                    return CTA_CARD_TYPE;
                case "merchant_card":
                    return MERCHANT_CARD_TYPE;
                case "pitch_card":
                    return PITCH_CARD_TYPE;
            }
        }
        return TYPE_NONE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case CTA_CARD_TYPE:
                final View ctaCardView = mInflater.inflate(R.layout.cta_card_layout, parent, false);
                return new CTACardVH(ctaCardView, mCardAdapterCallback);
            case MERCHANT_CARD_TYPE:
                final View merchantCardView = mInflater.inflate(R.layout.merchant_card_layout, parent, false);
                return new MerchantCardVH(merchantCardView, mCardAdapterCallback);
            case PITCH_CARD_TYPE:
                final View pitchCardView = mInflater.inflate(R.layout.pitch_card_layout, parent, false);
                return new PitchCardVH(pitchCardView, mCardAdapterCallback);
            case PAYMENT_STATUS_CARD_TYPE:
                final View paymentStatusView = mInflater.inflate(R.layout.status_layout, parent, false);
                return new PaymentStatusCardVH(paymentStatusView, mCardAdapterCallback);
            case FOOTER_TYPE:
                final View footerView = mInflater.inflate(R.layout.post_payment_footer, parent, false);
                return new FooterCardVH(footerView, mCardAdapterCallback);
            case CARD_HEADER_TYPE:
                final View headerView = mInflater.inflate(R.layout.individual_textview, parent, false);
                return new CardHeaderVH(headerView);
            default:
                //unknown types get an empty placeholder view
                return new EmptyViewHolder(mInflater.inflate(R.layout.layout_list_end_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class rather than by view type; CardVH catches all three card
        // holders, and EmptyViewHolder falls through with nothing bound.
        if (holder instanceof PaymentStatusCardVH) {
            ((PaymentStatusCardVH) holder).bindCardItem(mHeader);
        } else if (holder instanceof FooterCardVH) {
            ((FooterCardVH) holder).bindCardItem(mFooter);
        } else if (holder instanceof CardHeaderVH) {
            ((CardHeaderVH) holder).bindCardItem(mCardHeader);
        } else if (holder instanceof CardVH) {
            ((CardVH) holder).bindCardItem(getCardAtAdapterPosition(position));
        }

    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        //posted so that it runs after the view has been laid out
        holder.itemView.post(() -> {
            int[] location = new int[2];
            holder.itemView.getLocationOnScreen(location);
            System.out.println("view at: " + holder.getAdapterPosition() + "  [" + location[0] + "," + location[1] + "]");
            // The position is NO_POSITION (-1) if the row was removed or rebound before the posted
            // task ran, so those runs stop here.
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition < 0) return;
            // The status card and title rows are not cards and report no visibility.
            if (adapterPosition == 0 && mHeader != null) return;
            if (mCardHeader != null && (adapterPosition == 0 || (adapterPosition == 1 && mHeader != null)))
                return;

            // The footer is skipped as well; every other row reports each time it is attached, so
            // a card scrolled back into view is reported again.
            if (adapterPosition != getItemCount() - 1 || mFooter == null) {
                if (mCardAdapterCallback != null)
                    mCardAdapterCallback.onItemVisible(adapterPosition, getCardAtAdapterPosition(adapterPosition));
            }
        });

    }

    /**
     * Subtracts one for each leading row that is present; the footer needs no adjustment since it
     * follows the cards. For example, with both leading rows, position 3 gives index 1.
     */
    private OMCard getCardAtAdapterPosition(int position) {
        if (mHeader != null) position--;
        if (mCardHeader != null) position--;
        return mCards.get(position);
    }

    /**
     * Base for the status and footer rows, which bind a single object of type T and forward clicks
     * as a view plus tag action instead of a card.
     */
    abstract static class StaticCardVH<T> extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardAdapterCallback mListener;

        StaticCardVH(View itemView, CardAdapterCallback listener) {
            super(itemView);
            mListener = listener;
        }

        public abstract void bindCardItem(T card);

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // A missing or foreign tag still reaches the listener, with a null action.
                NetworkAction action = (v.getTag() != null && v.getTag() instanceof NetworkAction) ?
                        (NetworkAction) v.getTag() : null;
                mListener.onViewClicked(v, action);
            }
        }
    }

    /**
     * Non-static so onClick can use the adapter's position mapping; subclasses decide which views
     * get this as their click listener.
     */
    abstract class CardVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardAdapterCallback mListener;

        CardVH(View itemView, CardAdapterCallback listener) {
            super(itemView);
            mListener = listener;
        }

        public abstract void bindCardItem(OMCard card);

        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            // NO_POSITION occurs while the row is being removed or before a layout pass, and no
            // card can be mapped then.
            if (adapterPosition == RecyclerView.NO_POSITION) return;
            if (mListener != null) {
                mListener.onItemClicked(adapterPosition, getCardAtAdapterPosition(adapterPosition));
            }
        }
    }

    class CardHeaderVH extends RecyclerView.ViewHolder {
        private TextView mTextView;

        /**
         * The inflated layout's root must itself be a TextView, since it is cast directly; styling
         * is applied once at creation and only the text changes on bind.
         */
        CardHeaderVH(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView;
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mTextView.setTypeface(ResourcesCompat.getFont(mContext, R.font.roboto_medium));
            mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.black_86));
            mTextView.setPadding((int) mContext.getResources().getDimension(R.dimen.recents_layout_margin),
                    0, 0, 0);
        }

        void bindCardItem(String headerText) {
            mTextView.setText(headerText);
        }
    }

    class CTACardVH extends CardVH {
        ImageView icon;
        TextView header, message, cta;

        /**
         * The whole card is the click target, and the elevation is taken from a dimension
         * resource.
         */
        CTACardVH(View itemView, CardAdapterCallback listener) {
            super(itemView, listener);
            this.header = itemView.findViewById(R.id.header);
            this.message = itemView.findViewById(R.id.message);
            this.cta = itemView.findViewById(R.id.cta_text);
            itemView.setOnClickListener(this);
            this.icon = itemView.findViewById(R.id.banner_image);
            ViewCompat.setElevation(itemView, itemView.getResources().getDimension(R.dimen.margin_2));
        }

        @Override
        public void bindCardItem(OMCard card) {
            // The card's tncText is shown in the cta view.
            Utils.setText(header, card.header);
            Utils.setText(cta, card.tncText);
            Utils.setText(message, card.message);
            Utils.setImage(icon, card.imageUrl);
            // The card's colour is passed together with a fixed default parsed from a hex string.
            Utils.setFillBackgroundColor(itemView, card.cardColor, Color.parseColor("#394e5a"));
        }

    }

    class MerchantCardVH extends CardVH {
        TextView header, message, title;
        ImageView icon;

        /**
         * The whole card is clickable, as with the CTA card.
         */
        MerchantCardVH(View itemView, CardAdapterCallback listener) {
            super(itemView, listener);
            this.header = itemView.findViewById(R.id.offer_header);
            this.message = itemView.findViewById(R.id.offer_message);
            this.icon = itemView.findViewById(R.id.card_image);
            this.title = itemView.findViewById(R.id.merchant_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindCardItem(OMCard card) {
            Utils.setText(header, card.header);
            // tncText fills the merchant title view.
            Utils.setText(title, card.tncText);
            Utils.setText(message, card.message);
            Utils.setImage(icon, card.imageUrl);
            Utils.setFillBackgroundColor(itemView, card.cardColor, Color.parseColor("#394e5a"));
        }

    }

    class PitchCardVH extends CardVH {
        TextView header, cta;
        ImageView icon;
        TextView[] pitchPointTexts;

        /**
         * Only the cta button is clickable here, not the whole card; four pitch point slots are
         * available in the layout.
         */
        PitchCardVH(View itemView, CardAdapterCallback listener) {
            super(itemView, listener);
            pitchPointTexts = new TextView[4];
            this.header = itemView.findViewById(R.id.header);
            this.cta = itemView.findViewById(R.id.cta_btn);
            cta.setOnClickListener(this);
            this.icon = itemView.findViewById(R.id.banner_image);
            pitchPointTexts[0] = itemView.findViewById(R.id.item_1);
            pitchPointTexts[1] = itemView.findViewById(R.id.item_2);
            pitchPointTexts[2] = itemView.findViewById(R.id.item_3);
            pitchPointTexts[3] = itemView.findViewById(R.id.item_4);
        }

        @Override
        public void bindCardItem(OMCard card) {
            Utils.setText(header, card.header);
            Utils.setText(cta, card.tncText);
            Utils.setImage(icon, card.imageUrl);
            // Each slot shows the point at its index when that point has text, and hides
            // otherwise. For example, with two points, slots 2 and 3 become GONE. When pitchPoints
            // is null, the slots keep whatever visibility the recycled view already had.
            if (card.pitchPoints != null) {
                for (int i = 0; i < pitchPointTexts.length; i++) {
                    String text = i < card.pitchPoints.length ? card.pitchPoints[i].text : null;
                    if (text != null) {
                        pitchPointTexts[i].setVisibility(View.VISIBLE);
                        Utils.setText(pitchPointTexts[i], text);
                        Utils.setCompoundDrawableLeft(pitchPointTexts[i], card.pitchPoints[i].icon);
                    } else {
                        pitchPointTexts[i].setVisibility(View.GONE);
                    }
                }
            }
            Utils.setFillBackgroundColor(itemView, card.cardColor, Color.parseColor("#394e5a"));
        }
    }

    class PaymentStatusCardVH extends StaticCardVH<JuspayStatusResponse> implements View.OnClickListener {
        private ImageView mStatusImage;
        private TextView mHeader, mMessage, mDetailText;
        private View mButtonLayout;
        private TextView mGreyButton;
        private ProgressButton mGreenButton;

        /**
         * Assigning mListener again repeats what the StaticCardVH constructor already did.
         */
        PaymentStatusCardVH(View itemView, CardAdapterCallback listener) {
            super(itemView, listener);
            this.mListener = listener;
            this.mStatusImage = itemView.findViewById(R.id.status_image);
            this.mHeader = itemView.findViewById(R.id.header);
            this.mMessage = itemView.findViewById(R.id.message);
            this.mDetailText = itemView.findViewById(R.id.detail_text);
            this.mButtonLayout = itemView.findViewById(R.id.button_layout);
            this.mGreenButton = itemView.findViewById(R.id.cta_btn_green);
            this.mGreyButton = itemView.findViewById(R.id.cta_btn_grey);
        }

        @Override
        public void bindCardItem(JuspayStatusResponse type) {
            // Only "success" or "completed" count as success, ignoring case; any other status,
            // including null, shows the error image.
            boolean isSuccessful = "success".equalsIgnoreCase(type.status) || "completed".equalsIgnoreCase(type.status);
            mStatusImage.setImageResource(isSuccessful ? R.drawable.support_success : R.drawable.om_error);
            Utils.setStyledString(mHeader, type.message);
            // Only the first entry of messages is shown.
            if (type.messages != null && type.messages.length > 0) {
                Utils.setStyledString(mMessage, type.messages[0]);
            } else {
                mMessage.setVisibility(View.GONE);
            }
            // The detail text forwards clicks through StaticCardVH.onClick, so its tag decides the
            // action reported.
            if (mShowDetailButton) {
                mDetailText.setVisibility(View.VISIBLE);
                mDetailText.setText(R.string.view_details);
                mDetailText.setOnClickListener(this);
            } else {
                mDetailText.setVisibility(View.GONE);
            }
            // The button row appears when the payment failed or when buttons were supplied. For
            // example, status "failed" with no buttons shows the cancel and retry labels.
            if (!isSuccessful || (type.buttons != null && type.buttons.length > 0)) {
                mButtonLayout.setVisibility(View.VISIBLE);
                if (type.buttons != null && type.buttons.length > 0) {
                    // combineTypeAndAttr runs on every button before setupButtons lays them out
                    // and the two fixed buttons get their tagged actions.
                    for (NetworkButton button : type.buttons) {
                        button.combineTypeAndAttr();
                    }
                    CommonUtils.setupButtons(mContext, mButtonLayout, Arrays.asList(type.buttons));
                    // The grey button gets the button picked by getButtonWithType(false, ...) and
                    // the green one the button picked with true; onClick reports each as the
                    // action.
                    mGreyButton.setTag(Utils.getButtonWithType(false, type.buttons));
                    mGreenButton.setTag(Utils.getButtonWithType(true, type.buttons));
                } else {
                    mGreyButton.setText(R.string.text_cancel);
                    mGreenButton.setText(R.string.ola_retry);
                }
            } else {
                mButtonLayout.setVisibility(View.GONE);
            }
            // Both listeners are set even when the row is hidden, so any tag left from an earlier
            // bind still goes to onViewClicked.
            mGreyButton.setOnClickListener(this);
            mGreenButton.setOnClickListener(this);
        }

    }

    class FooterCardVH extends StaticCardVH<PaymentStatusFooter> implements View.OnClickListener {
        private ViewGroup mQuickActionView, mContainer;
        private TextView mHeader, mFooterText;

        /**
         * The quick action section, its container and the footer text are found once and refilled
         * on each bind.
         */
        FooterCardVH(View itemView, CardAdapterCallback listener) {
            super(itemView, listener);
            this.mQuickActionView = itemView.findViewById(R.id.help_section);
            this.mHeader = itemView.findViewById(R.id.header);
            this.mContainer = itemView.findViewById(R.id.sub_container);
            this.mFooterText = itemView.findViewById(R.id.footer_text);
        }

        @Override
        public void bindCardItem(PaymentStatusFooter card) {
            if (card.quickActionSection == null) {
                mQuickActionView.setVisibility(View.GONE);
            } else {
                mQuickActionView.setVisibility(View.VISIBLE);
                mHeader.setText(card.quickActionSection.sectionHeader);
                // Rows from an earlier bind are cleared, so only the current footer's actions are
                // shown.
                mContainer.removeAllViews();
                // With attachToRoot true, each inflate adds a new row to mContainer, so the row
                // just added is fetched as the last child.
                if (mContainer.getChildCount() == 0 && card.quickActionSection.helpSubSections != null) {
                    for (TextLinkView user : card.quickActionSection.helpSubSections) {
                        mInflater.inflate(R.layout.quick_action_item, mContainer, true);
                        ViewGroup lastChild = (ViewGroup) mContainer.getChildAt(mContainer.getChildCount() - 1);
                        Utils.setText((TextView) lastChild.findViewById(R.id.bold_text), user.text);
                        Utils.setImage((ImageView) lastChild.findViewById(R.id.icon), user.icon);
                        // The row's tag carries its action, which StaticCardVH.onClick passes to
                        // onViewClicked when the row is tapped.
                        lastChild.setTag(user.action);
                        lastChild.setOnClickListener(this);
                    }
                    // the last item shows no separator
                    ViewGroup lastChild = (ViewGroup) mContainer.getChildAt(mContainer.getChildCount() - 1);
                    // lastChild is null when helpSubSections is empty, and then nothing is
                    // removed.
                    if (lastChild != null) {
                        final View view = lastChild.findViewById(R.id.separator);
                        lastChild.removeView(view);

                    }
                }
            }
            // A null or empty footer text hides the view.
            if (TextUtils.isEmpty(card.footerText)) {
                mFooterText.setVisibility(View.GONE);
            } else {
                mFooterText.setVisibility(View.VISIBLE);
                mFooterText.setText(card.footerText);
            }
        }
    }

    /**
     * Placeholder holder for TYPE_NONE rows; it binds nothing and has no click handling.
     */
    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
