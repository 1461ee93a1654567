/*
 * Builds and shows the bottom-sheet dialogs used in the KYC flow. The showAs overloads create a
 * BottomSheetDialog with a fixed style and pass it, with listeners, to presentBottomSheet. That
 * method sets the content, wires the positive button and an optional negative button, expands the
 * sheet once it is shown, and then shows it. The get...View methods inflate content views from
 * layouts and a BottomSheetViewBuilder: a numbered info sheet, a failure sheet with default texts,
 * an intervention sheet and a vertical-button sheet. The last two share addMessagesToContainer for
 * message rows and set text and visibility on the cta_btn_green and cta_btn_grey views.
 */
package com.lorvinor.olamoneyrest.kyc;

import android.content.Context;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder;
import com.lorvinor.olamoneyrest.models.NetworkButton;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.List;

/**
 * Holds only static helpers and no state of its own.
 */
public class CommonUtils {

    /**
     * Passes no click listener, so the button only closes the sheet. Returns null, showing
     * nothing, when ctx or btn is null.
     */
    public static BottomSheetDialog showAsBottomSheet(Context ctx, View view, View btn, OnDismissListener onDismissListener) {
        return showAsBottomSheet(ctx, view, btn, null, onDismissListener);
    }

    /**
     * Gives an auto-dismissing sheet with one positive button and no negative button.
     */
    public static BottomSheetDialog showAsBottomSheet(Context ctx, View view, View btn, OnClickListener okButtonClickListener, OnDismissListener onDismissListener) {
        return showAsBottomSheet(ctx, view, btn, okButtonClickListener, null, null, onDismissListener);
    }

    /**
     * The negative button also closes the sheet, but it gets no click listener of its own because
     * null is passed for it.
     */
    public static BottomSheetDialog showAsBottomSheetWithNegativeButton(Context ctx, View view, View btn, View simpleNegativeButton, OnClickListener positiveButtonClicklistener, OnDismissListener onDismissListener) {
        return showAsBottomSheet(ctx, view, btn, positiveButtonClicklistener, simpleNegativeButton, null, onDismissListener);
    }

    /**
     * Presents a dialog the caller already built, with auto-dismiss on. Unlike the showAs methods,
     * this path does not check btn, so btn must be non-null.
     */
    public static void presentBottomSheet(final BottomSheetDialog dialog, View view, View btn, OnClickListener btnClickListener, OnDismissListener dismissListener) {
        presentBottomSheet(dialog, view, btn, btnClickListener, null, null, dismissListener, true);
    }

    /**
     * Creates the dialog only when ctx and btn are both non-null. Otherwise it returns null
     * without showing anything, so callers must check the result.
     */
    public static BottomSheetDialog showAsBottomSheet(Context ctx, View view, View btn, OnClickListener okButtonClickListener, View negativeButton, OnClickListener negativeButtonClickListener, OnDismissListener onDismissListener) {
        BottomSheetDialog dialog = null;
        if (ctx != null && btn != null) {
            dialog = new BottomSheetDialog(ctx, R.style.OMBottomSheetDialog);
            presentBottomSheet(dialog, view, btn, okButtonClickListener, negativeButton, negativeButtonClickListener, onDismissListener, true);
        }
        return dialog;
    }

    /**
     * Same as the showAs method above except autoDismiss is false. A click then leaves the sheet
     * open and, if the clicked view is a ProgressButton, starts its progress, so the caller must
     * dismiss the dialog itself.
     */
    public static BottomSheetDialog showAsNonAutoDismissBottomSheet(Context ctx, View view, View btn, OnClickListener okButtonClickListener, View negativeButton, OnClickListener negativeButtonClickListener, OnDismissListener onDismissListener) {
        BottomSheetDialog dialog = null;
        if (ctx != null && btn != null) {
            dialog = new BottomSheetDialog(ctx, R.style.OMBottomSheetDialog);
            presentBottomSheet(dialog, view, btn, okButtonClickListener, negativeButton, negativeButtonClickListener, onDismissListener, false);
        }
        return dialog;
    }

    /**
     * Returns without doing anything for a null dialog. btn is used without a check, while
     * negativeButton and both click listeners may be null.
     */
    public static void presentBottomSheet(final BottomSheetDialog dialog, View view, View btn, final OnClickListener okButtonClickListener,
                                           View negativeButton, final OnClickListener negativeButtonClickListener, OnDismissListener onDismissListener, boolean autoDismiss) {

        if (dialog == null) {
            return;
        }

        dialog.setContentView(view);
        // This listener fires only for dismissals that do not come from btn or negativeButton,
        // because each button handler clears it first.
        dialog.setOnDismissListener(onDismissListener);

        btn.setOnClickListener(v -> {
            // Clearing the dismiss listener before dismissing keeps onDismissListener from also
            // running for a button click. Even in the non-auto-dismiss case it is cleared, so a
            // later dismissal reports nothing.
            dialog.setOnDismissListener(null);
            if (autoDismiss) {
                dialog.dismiss();
            } else if (v instanceof ProgressButton) {
                ((ProgressButton) v).startProgress();
            }

            // The caller's listener runs after the dismiss or the progress start, and it receives
            // the clicked view.
            if (okButtonClickListener != null) {
                okButtonClickListener.onClick(v);
            }
        });

        // The optional negative button follows the same rules as btn, with its own listener.
        if (negativeButton != null) {
            negativeButton.setOnClickListener(v -> {
                dialog.setOnDismissListener(null);
                if (autoDismiss) {
                    dialog.dismiss();
                } else if (v instanceof ProgressButton) {
                    ((ProgressButton) v).startProgress();
                }

                if (negativeButtonClickListener != null) {
                    negativeButtonClickListener.onClick(v);
                }
            });
        }

        // Looks up the frame with id bottom_sheet in the shown dialog and sets its behaviour to
        // expanded. If that frame is not found, the sheet keeps its default state.
        dialog.setOnShowListener(dialogInterface -> {
            if (dialog.isShowing()) {
                FrameLayout bottomSheetView = dialog.findViewById(R.id.bottom_sheet);
                if (bottomSheetView != null) {
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheetView);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        // The show listener is set before this call so it catches this show.
        dialog.show();
    }

    /**
     * Turns each string of infoList into a numbered row stacked under the header, and stretches a
     * line graphic alongside the rows. The casts assume message_container is a RelativeLayout.
     * Returns null for a null ctx. A null infoList leaves only the icon and the header.
     */
    public static View getInfoSheetView(Context ctx, String[] infoList, String header) {
        if (ctx == null) {
            return null;
        }

        LayoutInflater inflater = LayoutInflater.from(ctx);

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.info_sheet, null, false);

        ViewGroup messageContainer = root.findViewById(R.id.message_container);
        ((ImageView)messageContainer.findViewById(R.id.icon)).setImageResource(R.drawable.ic_info_preview);
        ((TextView)messageContainer.findViewById(R.id.info_header)).setText(header);

        // Starts at the header so the first row goes below it. After that, each row anchors the
        // next.
        int lastViewId = R.id.info_header;
        // Each id is generated before its row is inflated, so firstViewId can remember the first
        // row's id for aligning the line graphic.
        int newViewId = ViewCompat.generateViewId();
        int firstViewId = newViewId;
        String message;
        if (infoList != null) {
            // count starts at 1 because it is also the number shown in the row. For example, a
            // list of length 3 gives rows labelled 1, 2 and 3 from indices 0, 1 and 2.
            for (int count = 1, length = infoList.length; count <= length; count++) {
                message = infoList[count - 1];
                // Inflate the view
                View childView = inflater.inflate(R.layout.info_sheet_item, messageContainer, false);
                childView.setId(newViewId);
                TextView numericSymbolTextView = childView.findViewById(R.id.message_count_text);
                TextView messageTextView = childView.findViewById(R.id.message);
                numericSymbolTextView.setText(String.valueOf(count));
                messageTextView.setText(message);

                // Replaces the inflated layout params with new RelativeLayout params that carry a
                // BELOW rule and a top margin.
                RelativeLayout.LayoutParams messsageParent = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                messsageParent.addRule(RelativeLayout.BELOW, lastViewId);
                messsageParent.setMargins(0, (int)ctx.getResources().getDimension(R.dimen.recents_layout_margin), 0, 0);
                childView.setLayoutParams(messsageParent);
                // Add message to layout
                messageContainer.addView(childView);

                // After the loop this holds the last row's id. For an empty array it is still the
                // header id.
                lastViewId = childView.getId();
                newViewId = ViewCompat.generateViewId();
            }

            // The last row is measured only so its height can be used as the line graphic's bottom
            // margin.
            View lastChildView = messageContainer.findViewById(lastViewId);
            lastChildView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Now align the line graphic
            RelativeLayout.LayoutParams lineGraphicParams = (RelativeLayout.LayoutParams) messageContainer.findViewById(R.id.line_graphic).getLayoutParams();
            // The line runs from the top of the first row to the bottom of the last. Its bottom
            // margin is the last row's height minus 2 pixels, so it ends just below that row's
            // top: a 60 px row gives a 58 px margin and an end 2 px below the top.
            lineGraphicParams.addRule(RelativeLayout.ALIGN_TOP, firstViewId);
            lineGraphicParams.addRule(RelativeLayout.ALIGN_BOTTOM, lastViewId);
            lineGraphicParams.setMargins((int)ctx.getResources().getDimension(R.dimen.margin_26), (int)ctx.getResources().getDimension(R.dimen.recents_layout_margin), 0, lastChildView.getMeasuredHeight() - 2);
            messageContainer.findViewById(R.id.line_graphic).setLayoutParams(lineGraphicParams);
        }

        return root;
    }

    /**
     * Builds an intervention sheet for a failure, filling any empty argument with a resource
     * string. Returns null for a null ctx.
     */
    public static View getFailureSheetView(Context ctx, String header, String message, String buttonText) {
        if (ctx == null) {
            return null;
        }
        if (TextUtils.isEmpty(header)) {
            header = ctx.getResources().getString(R.string.seems_some_problem);
        }
        if (TextUtils.isEmpty(message)) {
            // An empty message is chosen by connectivity: the camera error text when a data
            // connection exists, otherwise the network error text.
            if (Utils.hasDataConnectivity(ctx)) {
                message = ctx.getResources().getString(R.string.om_camera_error);
            } else {
                message = ctx.getResources().getString(R.string.om_network_error);
            }
        }
        if(TextUtils.isEmpty(buttonText)) {
            buttonText = ctx.getResources().getString(R.string.ola_retry);
        }

        // Uses the om_error drawable as the icon and a single button built from buttonText with
        // true.
        return getInterventionSheetView(ctx, new BottomSheetViewBuilder().setHeader(header).setMessage(message).setButton(buttonText, true).setImageResource(R.drawable.om_error));
    }

    /**
     * Inflates the intervention layout and fills in the styled header, icon, messages, details and
     * buttons from builder. Returns null for a null ctx, and builder must be non-null.
     */
    public static View getInterventionSheetView(Context ctx, BottomSheetViewBuilder builder) {
        if (ctx == null) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(ctx);
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.intervention_sheet, null, false);

        Utils.setStyledString((TextView) root.findViewById(R.id.header), builder.getHeader());

        ImageView icon = root.findViewById(R.id.icon);
        // Icon precedence is a non-empty image URL loaded by Glide with a placeholder, then a
        // resource id that Utils.isValid accepts, and otherwise the icon is hidden.
        if(!TextUtils.isEmpty(builder.getImageUrl())) {
            Glide.with(ctx)
                    .load(builder.getImageUrl())
                    .apply(RequestOptions.placeholderOf(R.drawable.ola_money_postpaid))
                    .into(icon);
        } else if (Utils.isValid(builder.getImageResource())) {
            icon.setImageResource(builder.getImageResource());
        } else {
            icon.setVisibility(View.GONE);
        }

        LinearLayout messageContainer = root.findViewById(R.id.message_container);

        // With the icon hidden, the container gets a fixed top margin. The cast requires its
        // parent in intervention_sheet to be a ConstraintLayout.
        if (icon.getVisibility() == View.GONE) {
            ConstraintLayout.LayoutParams containerParam = (ConstraintLayout.LayoutParams) messageContainer.getLayoutParams();
            containerParam.topMargin = (int) ctx.getResources().getDimension(R.dimen.recents_layout_margin);
            messageContainer.setLayoutParams(containerParam);
        }

        // Passing whether the icon is visible gives the first message a wide right margin only
        // when the icon shows.
        addMessagesToContainer(inflater, messageContainer, builder.getMessages(), icon.getVisibility() == View.VISIBLE);

        // Key/value detail rows are added only when the icon is hidden. When an icon is shown, the
        // builder's details are ignored.
        if (builder.getDetails() != null && icon.getVisibility() == View.GONE) {
            for (Pair<String, String> pair : builder.getDetails()) {
                View detailView = inflater.inflate(R.layout.sheet_details_item, messageContainer, false);
                TextView detailsKey = detailView.findViewById(R.id.tv_detail_key);
                TextView detailsValue = detailView.findViewById(R.id.tv_detail_value);
                detailsKey.setText(pair.first);
                detailsValue.setText(pair.second);
                messageContainer.addView(detailView);
            }

        }

        // With no button list, the layout's own button texts and visibility stay as inflated.
        if (builder.getButtons() != null) {
            setupButtons(ctx, root, builder.getButtons());
        }

        return root;
    }

    /**
     * Inflates one pp_info_item TextView per string, in list order, in sans-serif, with text
     * applied through Utils.setStyledString. A null list adds nothing. When isImagePresent is
     * true, only the first row gets the margin_104 right margin.
     */
    public static void addMessagesToContainer(LayoutInflater inflater, LinearLayout messageContainer, List<String> details, boolean isImagePresent) {
        if (details != null) {
            TextView infoTextTV;
            for (int i = 0; i < details.size(); i++) {
                infoTextTV = (TextView) inflater.inflate(R.layout.pp_info_item, messageContainer, false);
                infoTextTV.setTypeface(Typeface.SANS_SERIF);
                if (i == 0 && isImagePresent) {
                    // Inflating with messageContainer as parent but not attaching is what gives
                    // the row the LinearLayout params this cast needs.
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) infoTextTV.getLayoutParams();
                    param.rightMargin = (int)inflater.getContext().getResources().getDimension(R.dimen.margin_104);
                    infoTextTV.setLayoutParams(param);
                }

                Utils.setStyledString(infoTextTV, details.get(i));
                messageContainer.addView(infoTextTV);
            }
        }
    }

    /**
     * Maps buttons onto the two layout buttons: a selected button sets the green button's text,
     * any other sets the grey one's. buttonList must be non-null, and an empty list changes
     * nothing. With exactly one button, the unused colour is hidden and the guideline is moved
     * from a percentage to a fixed offset.
     */
    public static void setupButtons(Context ctx, View root, List<NetworkButton> buttonList) {
        if (buttonList.size() == 1) {
            Guideline guideline = root.findViewById(R.id.guideline);
            // A percent of -1 turns off percentage placement so the begin or end offset set next
            // takes effect.
            guideline.setGuidelinePercent(-1);
            NetworkButton button = buttonList.get(0);
            // A selected single button offsets the guideline from the start and removes the grey
            // button. Otherwise the guideline is offset from the end and the green button and its
            // container are hidden. The container is made INVISIBLE, so it still takes up space.
            if (button.selected) {
                guideline.setGuidelineBegin((int) ctx.getResources().getDimension(R.dimen.button_corner_radius));
                root.findViewById(R.id.cta_btn_grey).setVisibility(View.GONE);
                ((TextView) root.findViewById(R.id.cta_btn_green)).setText(button.text);
            } else {
                guideline.setGuidelineEnd((int) ctx.getResources().getDimension(R.dimen.ola_pay_divider_padding));
                root.findViewById(R.id.cta_btn_green).setVisibility(View.GONE);
                root.findViewById(R.id.green_button_container).setVisibility(View.INVISIBLE);
                ((TextView) root.findViewById(R.id.cta_btn_grey)).setText(button.text);
            }
        } else {
            // With two or more buttons, when several share a selected state the last one's text
            // wins. A colour that no button uses keeps its layout text.
            for (NetworkButton button : buttonList) {
                if (button.selected) {
                    ((TextView) root.findViewById(R.id.cta_btn_green)).setText(button.text);
                } else {
                    ((TextView) root.findViewById(R.id.cta_btn_grey)).setText(button.text);
                }
            }
        }
    }

    /**
     * Works like getInterventionSheetView but on the vertical-button layout, with no detail rows
     * and an optional bottom message. isFromLockScreen is unboxed when buttons are set up, so it
     * must not be null when the builder has buttons.
     */
    public static View getVerticalButtonSheetView(Context context, BottomSheetViewBuilder builder, Boolean isFromLockScreen) {
        if(context == null) return null;
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.bottomsheet_vertical_button, null, false);
        Utils.setStyledString((TextView) root.findViewById(R.id.header), builder.getHeader());

        ImageView icon = root.findViewById(R.id.icon);
        if(!TextUtils.isEmpty(builder.getImageUrl())) {
            Glide.with(context)
                    .load(builder.getImageUrl())
                    .apply(RequestOptions.placeholderOf(R.drawable.ola_money_postpaid))
                    .into(icon);
        } else if (Utils.isValid(builder.getImageResource())) {
            icon.setImageResource(builder.getImageResource());
        } else {
            icon.setVisibility(View.GONE);
        }

        LinearLayout messageContainer = root.findViewById(R.id.message_container);

        if (icon.getVisibility() == View.GONE) {
            ConstraintLayout.LayoutParams containerParam = (ConstraintLayout.LayoutParams) messageContainer.getLayoutParams();
            containerParam.topMargin = (int) context.getResources().getDimension(R.dimen.recents_layout_margin);
            messageContainer.setLayoutParams(containerParam);
        }

        addMessagesToContainer(inflater, messageContainer, builder.getMessages(), icon.getVisibility() == View.VISIBLE);

        // The bottom message view is made visible only when the builder has one. Otherwise it
        // keeps its layout visibility.
        if (builder.getBottomMessage() != null) {
            AppCompatTextView bottomMessageTV = root.findViewById(R.id.bottom_message);
            bottomMessageTV.setText(builder.getBottomMessage());
            bottomMessageTV.setVisibility(View.VISIBLE);
        }

        if (builder.getButtons() != null) {
            setupVerticalButtons(root, builder.getButtons(), isFromLockScreen);
        }

        return root;
    }

    /**
     * On the lock screen, a single button sets its text on the button of its colour (green when
     * selected, grey otherwise) and hides the other. Other lists leave the layout text as is.
     */
    private static void setupVerticalButtons(View root, List<NetworkButton> buttonList, boolean isFromLockscreen) {
        if (isFromLockscreen) {
            if (buttonList.size() == 1) {
                NetworkButton button = buttonList.get(0);
                if (button.selected) {
                    ((TextView) root.findViewById(R.id.cta_btn_green)).setText(button.text);
                    root.findViewById(R.id.cta_btn_grey).setVisibility(View.GONE);
                } else {
                    ((TextView) root.findViewById(R.id.cta_btn_grey)).setText(button.text);
                    root.findViewById(R.id.cta_btn_green).setVisibility(View.GONE);
                }
            }
        } else {
            // Off the lock screen, a single button only hides the other colour and keeps the
            // layout text. Two or more buttons set texts by their selected state, with later
            // buttons overwriting earlier ones of the same state.
            if (buttonList.size() == 1) {
                NetworkButton button = buttonList.get(0);
                if (button.selected) {
                    root.findViewById(R.id.cta_btn_grey).setVisibility(View.GONE);
                } else {
                    root.findViewById(R.id.cta_btn_green).setVisibility(View.GONE);
                }
            } else {
                for (NetworkButton button : buttonList) {
                    if (button.selected) {
                        ((TextView) root.findViewById(R.id.cta_btn_green)).setText(button.text);
                    } else {
                        ((TextView) root.findViewById(R.id.cta_btn_grey)).setText(button.text);
                    }
                }
            }
        }
    }
}
