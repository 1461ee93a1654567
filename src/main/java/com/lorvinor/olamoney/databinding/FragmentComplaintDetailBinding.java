/*
 * Gives typed access to the views of the complaint-detail fragment layout, whose root is a
 * LinearLayout. The inflate overloads build the tree from R.layout.fragment_complaint_detail and
 * pass it to bind. bind fetches twelve required children by id in a fixed order and either hands
 * them to the private constructor or throws, naming the first id it could not find. The fields are
 * final, so a binding always refers to the views present when it was created.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class FragmentComplaintDetailBinding implements ViewBinding {
    /**
     * Typed as LinearLayout to match the cast in bind; returned unchanged by getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageView bbpsImage;

    @NonNull
    public final AppCompatImageView billerIcon;

    @NonNull
    public final Button btnNotSatisfied;

    @NonNull
    public final Button btnSatisfied;

    @NonNull
    public final AppCompatTextView complaintDate;

    /**
     * Holds a text view, not an identifier value; any complaint id shown comes from whatever text
     * the caller sets on it.
     */
    @NonNull
    public final AppCompatTextView complaintId;

    @NonNull
    public final AppCompatTextView complaintState;

    @NonNull
    public final LinearLayout feedbackButtonsContainer;

    @NonNull
    public final RelativeLayout header;

    @NonNull
    public final LinearLayout scrollContainer;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final ScrollView utilityScrollview;

    /**
     * Reachable only from bind, which has already checked that every argument is non-null.
     */
    private FragmentComplaintDetailBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatImageView bbpsImage, @NonNull AppCompatImageView billerIcon,
            @NonNull Button btnNotSatisfied, @NonNull Button btnSatisfied,
            @NonNull AppCompatTextView complaintDate, @NonNull AppCompatTextView complaintId,
            @NonNull AppCompatTextView complaintState,
            @NonNull LinearLayout feedbackButtonsContainer, @NonNull RelativeLayout header,
            @NonNull LinearLayout scrollContainer, @NonNull Toolbar toolbar,
            @NonNull ScrollView utilityScrollview) {
        this.rootView = rootView;
        this.bbpsImage = bbpsImage;
        this.billerIcon = billerIcon;
        this.btnNotSatisfied = btnNotSatisfied;
        this.btnSatisfied = btnSatisfied;
        this.complaintDate = complaintDate;
        this.complaintId = complaintId;
        this.complaintState = complaintState;
        this.feedbackButtonsContainer = feedbackButtonsContainer;
        this.header = header;
        this.scrollContainer = scrollContainer;
        this.toolbar = toolbar;
        this.utilityScrollview = utilityScrollview;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Shorthand for inflating with no parent and no attachment; the caller must add getRoot() to a
     * container itself.
     */
    @NonNull
    public static FragmentComplaintDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentComplaintDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches directly, so the returned View is this layout's root; the
        // parent only supplies layout params.
        View root = inflater.inflate(R.layout.fragment_complaint_detail, parent, false);
        // When attachToParent is true, parent must not be null, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup assigns id first so that the break below leaves the failing id in place for the
     * error message.
     */
    @NonNull
    public static FragmentComplaintDetailBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Example: if bbps_image and biller_icon are found but btn_not_satisfied is not, the
            // block exits with id set to R.id.btn_not_satisfied and later lookups never run.
            id = R.id.bbps_image;
            AppCompatImageView bbpsImage = ViewBindings.findChildViewById(rootView, id);
            if (bbpsImage == null) {
                break missingId;
            }

            id = R.id.biller_icon;
            AppCompatImageView billerIcon = ViewBindings.findChildViewById(rootView, id);
            if (billerIcon == null) {
                break missingId;
            }

            id = R.id.btn_not_satisfied;
            // findChildViewById is generic, so its result is cast to the declared type on
            // assignment; a view of another class under this id would throw ClassCastException
            // here.
            Button btnNotSatisfied = ViewBindings.findChildViewById(rootView, id);
            if (btnNotSatisfied == null) {
                break missingId;
            }

            id = R.id.btn_satisfied;
            Button btnSatisfied = ViewBindings.findChildViewById(rootView, id);
            if (btnSatisfied == null) {
                break missingId;
            }

            id = R.id.complaint_date;
            AppCompatTextView complaintDate = ViewBindings.findChildViewById(rootView, id);
            if (complaintDate == null) {
                break missingId;
            }

            id = R.id.complaint_id;
            AppCompatTextView complaintId = ViewBindings.findChildViewById(rootView, id);
            if (complaintId == null) {
                break missingId;
            }

            id = R.id.complaint_state;
            AppCompatTextView complaintState = ViewBindings.findChildViewById(rootView, id);
            if (complaintState == null) {
                break missingId;
            }

            id = R.id.feedback_buttons_container;
            LinearLayout feedbackButtonsContainer = ViewBindings.findChildViewById(rootView, id);
            if (feedbackButtonsContainer == null) {
                break missingId;
            }

            id = R.id.header;
            RelativeLayout header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.scroll_container;
            LinearLayout scrollContainer = ViewBindings.findChildViewById(rootView, id);
            if (scrollContainer == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.utility_scrollview;
            ScrollView utilityScrollview = ViewBindings.findChildViewById(rootView, id);
            if (utilityScrollview == null) {
                break missingId;
            }

            // Runs only after all twelve views were found; casting the root to LinearLayout fails
            // with ClassCastException if the layout's root is of another type.
            return new FragmentComplaintDetailBinding((LinearLayout) rootView, bbpsImage, billerIcon,
                    btnNotSatisfied, btnSatisfied, complaintDate, complaintId, complaintState,
                    feedbackButtonsContainer, header, scrollContainer, toolbar, utilityScrollview);
        }
        // The resource name, such as one ending in id/utility_scrollview, makes the failure point
        // to the layout entry that lacks the view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
