/*
 * Binds the fragment_profile layout: the name, email and mobile edit fields with their icons, a
 * toolbar, a profile container and a failure view held as a ViewStubCompat. inflate inflates the
 * layout unattached, optionally adds it to a parent, and passes the root to bind. bind resolves
 * the eleven children in alphabetical id order, builds the binding only when all are found, and
 * otherwise throws a NullPointerException naming the first missing id.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.ViewStubCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class FragmentProfileBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout emailLayout;

  /**
   * Bound as whatever ViewStubCompat failure_view resolves to when bind runs. If that id no longer
   * resolves to a view in the tree, bind fails with the missing-view error.
   */
  @NonNull
  public final ViewStubCompat failureView;

  @NonNull
  public final LinearLayout mobileLayout;

  @NonNull
  public final AppCompatEditText profileEmailEdit;

  @NonNull
  public final ImageView profileEmailIcon;

  @NonNull
  public final LinearLayout profileLayout;

  @NonNull
  public final AppCompatEditText profileMobileEdit;

  @NonNull
  public final ImageView profileMobileIcon;

  @NonNull
  public final AppCompatEditText profileNameEdit;

  @NonNull
  public final ImageView profileNameIcon;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances come only from bind after all eleven lookups return non-null views.
   */
  private FragmentProfileBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout emailLayout, @NonNull ViewStubCompat failureView,
      @NonNull LinearLayout mobileLayout, @NonNull AppCompatEditText profileEmailEdit,
      @NonNull ImageView profileEmailIcon, @NonNull LinearLayout profileLayout,
      @NonNull AppCompatEditText profileMobileEdit, @NonNull ImageView profileMobileIcon,
      @NonNull AppCompatEditText profileNameEdit, @NonNull ImageView profileNameIcon,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.emailLayout = emailLayout;
    this.failureView = failureView;
    this.mobileLayout = mobileLayout;
    this.profileEmailEdit = profileEmailEdit;
    this.profileEmailIcon = profileEmailIcon;
    this.profileLayout = profileLayout;
    this.profileMobileEdit = profileMobileEdit;
    this.profileMobileIcon = profileMobileIcon;
    this.profileNameEdit = profileNameEdit;
    this.profileNameIcon = profileNameIcon;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root; the caller is responsible for attaching getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but attaching happens through addView below, so root
    // stays the layout's RelativeLayout. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup stores its id before searching, so breaking out of this labeled block leaves id
    // pointing at the view that was not found. For example, if profile_mobile_icon is absent, the
    // seven lookups before it succeed, the break fires with id set to R.id.profile_mobile_icon,
    // and the name and toolbar lookups are skipped.
    missingId: {
      id = R.id.email_layout;
      LinearLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.failure_view;
      ViewStubCompat failureView = ViewBindings.findChildViewById(rootView, id);
      if (failureView == null) {
        break missingId;
      }

      id = R.id.mobile_layout;
      LinearLayout mobileLayout = ViewBindings.findChildViewById(rootView, id);
      if (mobileLayout == null) {
        break missingId;
      }

      id = R.id.profile_email_edit;
      AppCompatEditText profileEmailEdit = ViewBindings.findChildViewById(rootView, id);
      if (profileEmailEdit == null) {
        break missingId;
      }

      id = R.id.profile_email_icon;
      ImageView profileEmailIcon = ViewBindings.findChildViewById(rootView, id);
      if (profileEmailIcon == null) {
        break missingId;
      }

      // The lookup order follows the ids alphabetically, not the view hierarchy. Each search
      // starts from rootView, so whether the edit fields sit inside profile_layout does not affect
      // finding them.
      id = R.id.profile_layout;
      LinearLayout profileLayout = ViewBindings.findChildViewById(rootView, id);
      if (profileLayout == null) {
        break missingId;
      }

      id = R.id.profile_mobile_edit;
      AppCompatEditText profileMobileEdit = ViewBindings.findChildViewById(rootView, id);
      if (profileMobileEdit == null) {
        break missingId;
      }

      id = R.id.profile_mobile_icon;
      ImageView profileMobileIcon = ViewBindings.findChildViewById(rootView, id);
      if (profileMobileIcon == null) {
        break missingId;
      }

      id = R.id.profile_name_edit;
      AppCompatEditText profileNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (profileNameEdit == null) {
        break missingId;
      }

      id = R.id.profile_name_icon;
      ImageView profileNameIcon = ViewBindings.findChildViewById(rootView, id);
      if (profileNameIcon == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The RelativeLayout cast assumes the layout root's type. With all eleven lookups non-null,
      // every field satisfies its @NonNull annotation.
      return new FragmentProfileBinding((RelativeLayout) rootView, emailLayout, failureView,
          mobileLayout, profileEmailEdit, profileEmailIcon, profileLayout, profileMobileEdit,
          profileMobileIcon, profileNameEdit, profileNameIcon, toolbar);
    }
    // Only the first missing view is reported; any later missing ids are never checked, so fixing
    // one may reveal the next on the following bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
