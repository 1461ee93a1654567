/*
 * Builds and shows AlertDialogs from the alert_dialog_lollipop layout, with an optional title, a
 * body given as text, a layout resource or a View, and up to two text-view buttons. Every overload
 * ends in a showAlertDialog variant, which inflates the frame through
 * getDialogParentViewWithTitle, fills the body and hands off to setupButtonsAndShow to create,
 * wire and show the dialog. showInfoDialog passes no negative button, and overloads without a
 * cancellable flag pass true. A null context, a rejected body or a finishing activity returns null
 * with nothing shown, so callers must check the result.
 */
package com.lorvinor.olamoneyrest.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorvinor.olamoneyrest.R;

public class LollipopAlertDialog {

    /**
     * The negative text and listener are both null, so setupButtonsAndShow hides the negative
     * button.
     */
    public static AlertDialog showInfoDialog(Context context, String titleMessage, String message, String positiveButtonText, final DialogInterface.OnClickListener positiveButtonListener) {
        return showAlertDialog(context, titleMessage, message, positiveButtonText, positiveButtonListener, null, null);
    }

    public static AlertDialog showInfoDialog(Context context, String titleMessage, String message, String positiveButtonText, final DialogInterface.OnClickListener positiveButtonListener, boolean cancellable) {
        return showAlertDialog(context, titleMessage, message, positiveButtonText, positiveButtonListener, null, null, cancellable);
    }

    public static AlertDialog showInfoDialog(Context context, String titleMessage, int view, String positiveButtonText, final DialogInterface.OnClickListener positiveButtonListener) {
        return showInfoDialog(context, titleMessage, view, positiveButtonText, positiveButtonListener, true);
    }

    public static AlertDialog showInfoDialog(Context context, String titleMessage, int view, String positiveButtonText, final DialogInterface.OnClickListener positiveButtonListener, boolean cancellable) {
        return showAlertDialog(context, titleMessage, view, positiveButtonText, positiveButtonListener, null, null, cancellable);
    }

    public static AlertDialog showInfoDialog(Context context, String titleMessage, View view, String positiveButtonText, final DialogInterface.OnClickListener positiveButtonListener) {
        return showInfoDialog(context, titleMessage, view, positiveButtonText, positiveButtonListener, true);
    }

    public static AlertDialog showInfoDialog(Context context, String titleMessage, View view, String positiveButtonText, final DialogInterface.OnClickListener positiveButtonListener, boolean cancellable) {
        return showAlertDialog(context, titleMessage, view, positiveButtonText, positiveButtonListener, null, null, cancellable);
    }

    /**
     * Null title, button text and listener hide the title and both buttons, and the default
     * cancellable of true lets back or an outside touch close the dialog.
     */
    public static AlertDialog showProgressDialogWithMessage(Context context , String message) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View mView = inflater.inflate(R.layout.view_dialog_progress, null);
        TextView progressMessage = mView.findViewById(R.id.progress_message);
        progressMessage.setText(message);
        return showInfoDialog(context, null, mView, null, null);
    }

    public static void showProgressMessage(AlertDialog dialog,String message) {
        // Does nothing when the dialog has no progress_message view, such as one not built by
        // showProgressDialogWithMessage.
        TextView progressMessage = dialog.findViewById(R.id.progress_message);
        if (progressMessage != null) progressMessage.setText(message);
    }

    public static AlertDialog showAlertDialog(Context c, String titleMessage, String alertMessage, String positiveButtonText, final DialogInterface.OnClickListener positiveButtonListener, String negativeButtonText, final DialogInterface.OnClickListener negativeButtonListener) {
        return showAlertDialog(c, titleMessage, alertMessage, positiveButtonText, positiveButtonListener, negativeButtonText, negativeButtonListener, true);
    }

    public static AlertDialog showAlertDialog(Context c, String titleMessage, String alertMessage, String positiveButtonText, final DialogInterface.OnClickListener positiveButtonListener, String negativeButtonText, final DialogInterface.OnClickListener negativeButtonListener, boolean cancellable) {
        if(c == null){
            return null;
        }

        View mView = getDialogParentViewWithTitle(c, titleMessage);
        TextView alertMsg = mView.findViewById(R.id.alert_message);
        // A null or empty message hides the message view.
        if (TextUtils.isEmpty(alertMessage)) {
            alertMsg.setVisibility(View.GONE);
        } else {
            alertMsg.setText(alertMessage);
        }

        return setupButtonsAndShow(c, mView, positiveButtonText, positiveButtonListener, negativeButtonText, negativeButtonListener, cancellable);
    }

    public static AlertDialog showAlertDialog(Context c, String titleMessage, int view, String positiveButtonText, final DialogInterface.OnClickListener positiveButtonListener, String negativeButtonText, final DialogInterface.OnClickListener negativeButtonListener, boolean cancellable) {
        // A layout id for which Utils.isValid returns false is treated like a missing body.
        if(c == null || !Utils.isValid(view)){
            return null;
        }

        View mView = getDialogParentViewWithTitle(c, titleMessage);
        LinearLayout container = mView.findViewById(R.id.title_message_container);
        // The container's existing children are removed so only the supplied content appears
        // there.
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(c);
        // attachToRoot true adds the inflated layout straight into the container with the
        // container's layout params.
        inflater.inflate(view, container, true);

        return setupButtonsAndShow(c, mView, positiveButtonText, positiveButtonListener, negativeButtonText, negativeButtonListener, cancellable);
    }

    public static AlertDialog showAlertDialog(Context c, String titleMessage, View view, String positiveButtonText, final DialogInterface.OnClickListener positiveButtonListener, String negativeButtonText, final DialogInterface.OnClickListener negativeButtonListener, boolean cancellable) {
        if(c == null || view == null){
            return null;
        }

        View mView = getDialogParentViewWithTitle(c, titleMessage);
        LinearLayout container = mView.findViewById(R.id.title_message_container);
        container.removeAllViews();
        // The view must not already have a parent, or addView throws IllegalStateException, so one
        // View instance can sit in only one dialog at a time.
        container.addView(view);
        return setupButtonsAndShow(c, mView, positiveButtonText, positiveButtonListener, negativeButtonText, negativeButtonListener, cancellable);
    }

    private static View getDialogParentViewWithTitle(Context c, String titleMessage) {
        LayoutInflater factory = LayoutInflater.from(c);
        // Inflated with no parent because AlertDialog.Builder.setView attaches it.
        View mView = factory.inflate(R.layout.alert_dialog_lollipop, null);
        TextView alertTitle = mView.findViewById(R.id.alert_title);
        if (TextUtils.isEmpty(titleMessage)) {
            alertTitle.setVisibility(View.GONE);
        } else {
            alertTitle.setText(titleMessage);
        }
        return mView;
    }

    private static AlertDialog setupButtonsAndShow(final Context c, View mView, String positiveButtonText, final DialogInterface.OnClickListener positiveButtonListener, String negativeButtonText, final DialogInterface.OnClickListener negativeButtonListener, boolean cancellable) {
        // A dialog on a finishing activity is not shown; null is returned instead.
        if(c instanceof Activity && ((Activity) c).isFinishing()){
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setView(mView);
        builder.setCancelable(cancellable);
        AlertDialog alertDialog = builder.create();

        // The buttons are plain views in the custom layout, not AlertDialog buttons, so each click
        // handler dismisses the dialog itself.
        TextView positiveTextView = mView.findViewById(R.id.positive_button);
        TextView negativeTextView = mView.findViewById(R.id.negative_button);

        // A button is hidden only when both its text and listener are missing; with a listener but
        // no text it shows the okay string, and with text but no listener a click just dismisses.
        if (TextUtils.isEmpty(positiveButtonText) && positiveButtonListener == null) {
            positiveTextView.setVisibility(View.GONE);
        } else {
            positiveTextView.setText(TextUtils.isEmpty(positiveButtonText) ? c.getString(R.string.okay) : positiveButtonText);
            positiveTextView.setOnClickListener(v -> {
                // Dismisses before calling the listener, which receives the view id
                // R.id.positive_button as which, not DialogInterface.BUTTON_POSITIVE.
                alertDialog.dismiss();
                if (positiveButtonListener != null)
                    positiveButtonListener.onClick(alertDialog, R.id.positive_button);
            });
        }

        if (TextUtils.isEmpty(negativeButtonText) && negativeButtonListener == null) {
            negativeTextView.setVisibility(View.GONE);
        } else {
            negativeTextView.setText(TextUtils.isEmpty(negativeButtonText) ? c.getString(R.string.cancel_dialog) : negativeButtonText);
            negativeTextView.setOnClickListener(v -> {
                alertDialog.dismiss();
                // Same order as the positive button; the listener receives R.id.negative_button as
                // which.
                if (negativeButtonListener != null)
                    negativeButtonListener.onClick(alertDialog, R.id.negative_button);
            });
        }
        // cancellable governs both the back key, through setCancelable, and touches outside the
        // dialog.
        alertDialog.setCanceledOnTouchOutside(cancellable);
        alertDialog.show();
        return alertDialog;
    }
}
