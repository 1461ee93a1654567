/*
 * Exposes typed references to the payment screen's views: the UPI, saved card, debit card and net
 * banking option rows, the pay button, the error text and an embedded WebView. Instances come from
 * inflating activity_payment or from attaching to its existing root. Two of the references are
 * ViewStubProxy wrappers rather than views, because those parts of the layout are stubs that exist
 * only once inflated. The layout declares no variables, so there is no model field or setter. The
 * concrete subclass supplies every reference through the constructor, and the overloads without a
 * component fetch DataBindingUtil's default component and forward to the deprecated ones.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.viewpager.widget.ViewPager;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout;

public abstract class ActivityPaymentBinding extends ViewDataBinding {
  @NonNull
  public final BorderButtonLayout buttonPayNow;

  @NonNull
  public final LinearLayout debitCard;

  @NonNull
  public final RadioButton debitCardButton;

  /**
   * Typed as plain View, so callers must cast before using anything beyond the View API. The same
   * holds for netBankingDetails and netbankingLoader.
   */
  @NonNull
  public final View debitCardDetails;

  @NonNull
  public final LinearLayout debitCardLayout;

  @NonNull
  public final AppCompatTextView errorText;

  /**
   * Wraps a ViewStub. Before inflation the proxy exposes the stub and getBinding returns null.
   * After inflation it holds the inflated root and, if that layout uses data binding, the child
   * binding.
   */
  @NonNull
  public final ViewStubProxy hasUpiLayout;

  @NonNull
  public final RadioButton netBankingButton;

  @NonNull
  public final View netBankingDetails;

  @NonNull
  public final LinearLayout netBankingHeader;

  @NonNull
  public final LinearLayout netBankingLayout;

  @NonNull
  public final View netbankingLoader;

  /**
   * Handled the same way as hasUpiLayout. The two proxies are independent, so either one can be
   * inflated while the other stays a stub.
   */
  @NonNull
  public final ViewStubProxy noUpiLayout;

  @NonNull
  public final LinearLayout paymentOptionParent;

  @NonNull
  public final WebView razorpayPaymentWebview;

  @NonNull
  public final RelativeLayout rltvRootLayout;

  @NonNull
  public final ViewPager savedCardDetails;

  @NonNull
  public final LinearLayout savedCards;

  @NonNull
  public final RadioButton savedCardsButton;

  @NonNull
  public final LinearLayout savedCardsLayout;

  @NonNull
  public final ScrollView scrollContainer;

  @NonNull
  public final AppCompatTextView tapToSelect;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RadioButton upiButton;

  @NonNull
  public final LinearLayout upiLayout;

  /**
   * Receives twenty-five references already cast by the subclass from its mapped array, two of
   * them as ViewStubProxy objects it created. Each final field is assigned once here.
   */
  protected ActivityPaymentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BorderButtonLayout buttonPayNow, LinearLayout debitCard, RadioButton debitCardButton,
      View debitCardDetails, LinearLayout debitCardLayout, AppCompatTextView errorText,
      ViewStubProxy hasUpiLayout, RadioButton netBankingButton, View netBankingDetails,
      LinearLayout netBankingHeader, LinearLayout netBankingLayout, View netbankingLoader,
      ViewStubProxy noUpiLayout, LinearLayout paymentOptionParent, WebView razorpayPaymentWebview,
      RelativeLayout rltvRootLayout, ViewPager savedCardDetails, LinearLayout savedCards,
      RadioButton savedCardsButton, LinearLayout savedCardsLayout, ScrollView scrollContainer,
      AppCompatTextView tapToSelect, Toolbar toolbar, RadioButton upiButton,
      LinearLayout upiLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonPayNow = buttonPayNow;
    this.debitCard = debitCard;
    this.debitCardButton = debitCardButton;
    this.debitCardDetails = debitCardDetails;
    this.debitCardLayout = debitCardLayout;
    this.errorText = errorText;
    this.hasUpiLayout = hasUpiLayout;
    this.netBankingButton = netBankingButton;
    this.netBankingDetails = netBankingDetails;
    this.netBankingHeader = netBankingHeader;
    this.netBankingLayout = netBankingLayout;
    this.netbankingLoader = netbankingLoader;
    this.noUpiLayout = noUpiLayout;
    this.paymentOptionParent = paymentOptionParent;
    this.razorpayPaymentWebview = razorpayPaymentWebview;
    this.rltvRootLayout = rltvRootLayout;
    this.savedCardDetails = savedCardDetails;
    this.savedCards = savedCards;
    this.savedCardsButton = savedCardsButton;
    this.savedCardsLayout = savedCardsLayout;
    this.scrollContainer = scrollContainer;
    this.tapToSelect = tapToSelect;
    this.toolbar = toolbar;
    this.upiButton = upiButton;
    this.upiLayout = upiLayout;
  }

  @NonNull
  public static ActivityPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component so callers need not pass one, then delegates to the four-argument
    // overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates activity_payment and returns its binding. When attachToRoot is true, the inflated
    // tree is also added to root.
    return ViewDataBinding.<ActivityPaymentBinding>inflateInternal(inflater, R.layout.activity_payment, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false return an unattached root with no parent layout parameters applied.
    return ViewDataBinding.<ActivityPaymentBinding>inflateInternal(inflater, R.layout.activity_payment, null, false, component);
  }

  public static ActivityPaymentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPaymentBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an activity_payment layout. The generic binding is cast to this
    // type.
    return (ActivityPaymentBinding)bind(component, view, R.layout.activity_payment);
  }
}
