/*
 * Shows a settings screen for an everyday card, built from a SettingsSection the server returns.
 * The layout is inflated in onCreateView and its settings panel slides into view, but its content
 * is filled only when onSuccess receives a 719 response. prepareScreen then binds the action
 * button, settings rows, help items, up-sell tile, icon and texts. The fetch is started from
 * onApiSuccess and onPostAuth, and a failed 719 request shows a toast and backs out. Clicks on the
 * button, settings rows, up-sell tile and help rows each pass a NetworkAction to
 * Utils.handleActionToBeTaken.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.bumptech.glide.Glide;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.AlertTileStrategy;
import com.lorvinor.olamoneyrest.models.ElevatedTileStrategy;
import com.lorvinor.olamoneyrest.models.NetworkAction;
import com.lorvinor.olamoneyrest.models.NetworkButton;
import com.lorvinor.olamoneyrest.models.PaymentInstrument;
import com.lorvinor.olamoneyrest.models.QuickActionSection;
import com.lorvinor.olamoneyrest.models.SettingsSection;
import com.lorvinor.olamoneyrest.models.TextLinkView;
import com.lorvinor.olamoneyrest.models.TileStrategy;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.StatusResponse;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.Utils;

public class EverydayCardFragment extends BaseOMFragment implements View.OnClickListener, OlaMoneyCallback {
    public static final String TAG = "EverydayCardFragment";
    /**
     * Key and request code handed to Utils.handleActionToBeTaken by the button, the up-sell tile
     * and the help rows; the settings rows pass an empty key and 123 instead.
     */
    private static final String CURRENT_ACTION_KEY = "action_key1";
    private static final int MID_ACTION_REQUEST_CODE = 1011;

    private View mRootView;
    private SettingsSection response;

    public static EverydayCardFragment newInstance() {

        return new EverydayCardFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // FLAG_SECURE keeps the window's content out of screenshots and off non-secure
            // displays; it is set on the whole activity window and is not cleared here.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.fragment_everyday_card, container, false);
        View closeButton = mRootView.findViewById(R.id.img_btn_close);
        closeButton.setOnClickListener(this);
        // Posting defers the animation setup until after the first layout pass, so getY in
        // getCardSettings reads the laid-out position.
        mRootView.post(this::getCardSettings);
        return mRootView;
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered against the view lifecycle, so the callback is dropped when the view is
        // destroyed; while it is enabled, it takes over system back from the activity.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handlebackpress();
            }
        });
    }

    /**
     * Makes no request; it only slides the settings panel up into view. After 100 ms, and only if
     * the fragment is still attached, the panel is moved down by recents_item_height, shown, then
     * its translationY is animated to 0 over 300 ms. Example: at y 200 with a height of 72,
     * setY(272) leaves a translation of 72, which animates back to 0 so the panel rises into
     * place.
     */
    private void getCardSettings() {
        mRootView.postDelayed(() -> {
            if (isAdded()) {
                final float y = mRootView.findViewById(R.id.settings).getY();
                mRootView.findViewById(R.id.settings).setY(y + getResources().getDimension(R.dimen.recents_item_height));
                mRootView.findViewById(R.id.settings).setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.settings).animate().translationY(0).setDuration(300).start();
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_btn_close) {
            if (getActivity() != null) {
                handlebackpress();
            }
        }
    }

    private void handlebackpress() {
        // Pops the parent manager's stack when it holds entries; with an empty stack the whole
        // activity is finished instead.
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        } else {
            requireActivity().finish();
        }
    }

    /**
     * Binds a server SettingsSection to the screen. It is skipped for a null section or when the
     * fragment is not visible, so a response arriving after the screen is hidden changes nothing.
     */
    public void prepareScreen(SettingsSection response) {
        if (response == null || !isVisible()) {
            return;
        }

        ViewGroup itemContainer = mRootView.findViewById(R.id.settings_container);
        // The card holder line falls back to sectionHeader only when iconText is null; an empty
        // iconText is kept, and setText then hides the line.
        final String userName = response.iconText == null ? response.sectionHeader : response.iconText;
        final TextView btnView = mRootView.findViewById(R.id.btn);
        // Without a button in the response the button view is hidden; with one, its click hands
        // mButton to the shared action handler.
        if (response.mButton != null) {
            setText(btnView, response.mButton.text);
            //noinspection ConstantConditions
            btnView.setOnClickListener(v -> mActionBottomSheetDialog = Utils.handleActionToBeTaken(getContext(), null, EverydayCardFragment.this, response.mButton, CURRENT_ACTION_KEY, MID_ACTION_REQUEST_CODE));
            Utils.setStrokeColor(btnView, "#61b72f", Color.GREEN);
            btnView.setVisibility(View.VISIBLE);
        } else {
            btnView.setVisibility(View.GONE);
        }

        bindSettings(itemContainer, response.settings);
        bindHelpItems(response.helpSection, mRootView.findViewById(R.id.help_section));
        setText(mRootView.findViewById(R.id.bold_text), response.sectionHeader);
        setText(mRootView.findViewById(R.id.description_text), response.subText);
        addUpsellTile(response.upSellTile, LayoutInflater.from(getContext()));
        setImage(mRootView.findViewById(R.id.card_icon), response.icon);
        setText(mRootView.findViewById(R.id.card_holder_text), userName);
    }

    /**
     * Replaces the up-sell slot with at most one tile; the cast below assumes the inflated tile is
     * a ViewGroup.
     */
    private void addUpsellTile(PaymentInstrument.InstrumentTile upSellTile, LayoutInflater layoutInflater) {
        ViewGroup upsellContainer = mRootView.findViewById(R.id.upsell_container);

        // Cleared first so repeated calls never stack tiles.
        upsellContainer.removeAllViews();
        if (upSellTile == null) {
            //no upsell to show
            upsellContainer.setVisibility(View.GONE);
            return;
        }

        TileStrategy tileStrategy = getAppropriateStrategy(upSellTile.type);
        // For an unsupported type the container is left empty, but its visibility is not changed.
        if (tileStrategy == null) {
            // not supported type
            return;
        }

        final View tile = tileStrategy.getInflatedView(upSellTile, layoutInflater, upsellContainer);
        tileStrategy.setOnActionClickListener((ViewGroup) tile, upSellTile, v -> {
            // Only views tagged with a NetworkAction under key_type_object start an action;
            // untagged views ignore the click.
            if (v.getTag(R.id.key_type_object) != null) {
                final NetworkAction networkAction = (NetworkAction) v.getTag(R.id.key_type_object);
                mActionBottomSheetDialog = Utils.handleActionToBeTaken(EverydayCardFragment.this.getContext(), null, EverydayCardFragment.this, networkAction, CURRENT_ACTION_KEY, MID_ACTION_REQUEST_CODE);
            }
        });
        upsellContainer.setVisibility(View.VISIBLE);
        upsellContainer.addView(tile);
    }

    /**
     * Maps a tile type to its renderer. Matching is exact and case-sensitive: "alert" and
     * "elevated" get strategies, while null, empty or any other string, such as "Alert", yields
     * null.
     */
    private TileStrategy getAppropriateStrategy(String type) {
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "alert":
                    return new AlertTileStrategy();

                case "elevated":
                    return new ElevatedTileStrategy();
            }
        }
        return null;
    }

    /**
     * Rebuilds the settings rows from menuList and shows the header only when at least one row
     * exists; a null or empty list clears the rows and hides the header.
     */
    private void bindSettings(ViewGroup itemContainer, NetworkButton[] menuList) {
        itemContainer.removeAllViews();
        if (menuList != null && menuList.length > 0) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            for (final NetworkButton item : menuList) {
                inflater.inflate(R.layout.setting_item, itemContainer, true);
                // Inflating with attachToRoot true returns the container, not the row, so the new
                // row is fetched as the container's last child.
                final View setting = itemContainer.getChildAt(itemContainer.getChildCount() - 1);

                //for setting toggle visibility
                if ("toggle".equalsIgnoreCase(item.type)) {
                    SwitchCompat toggleSwitch = setting.findViewById(R.id.toggle_switch);
                    toggleSwitch.setVisibility(View.VISIBLE);
                    toggleSwitch.setChecked(item.selected);
                }

                mRootView.findViewById(R.id.header).setVisibility(View.VISIBLE);
                setText(setting.findViewById(R.id.bold_text), item.text);
                // The NetworkButton itself is the tag, and the click listener reads it back as a
                // NetworkAction.
                setting.setTag(R.id.key_type_object, item);
                setting.setEnabled(!item.disabled);

                // Disabled rows get no listener and are dimmed to 40% opacity, on top of
                // setEnabled(false).
                if (!item.disabled) {
                    setting.setOnClickListener(v -> {
                        final NetworkAction action = (NetworkAction) v.getTag(R.id.key_type_object);
                        EventTagger.tagEverydayCardManagementTileClicked(item.text);
                        mActionBottomSheetDialog = Utils.handleActionToBeTaken(getContext(), null, EverydayCardFragment.this, action, "", 123);
                    });
                } else {
                    setting.setAlpha(0.4f);
                }


            }
            mRootView.findViewById(R.id.header).setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.header).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the help block with one row per sub-section. A null section or sub-section list
     * returns before touching the block, leaving its visibility as it was.
     */
    private void bindHelpItems(QuickActionSection data, final ViewGroup helpRootView) {
        if (data == null || data.helpSubSections == null) {
            return;
        }

        ViewGroup itemContainer = helpRootView.findViewById(R.id.sub_container);
        itemContainer.removeAllViews();
        setText(helpRootView.findViewById(R.id.header), data.sectionHeader);

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewGroup item = null;
        for (final TextLinkView helpItem : data.helpSubSections) {
            inflater.inflate(R.layout.pp_help_item, itemContainer, true);
            // As with the settings rows, the inflated row is taken as the container's last child.
            item = (ViewGroup) itemContainer.getChildAt(itemContainer.getChildCount() - 1);
            setText(item.findViewById(R.id.description_text), helpItem.text);
            // Each row carries its own action as a tag, and the listener reads it back from the
            // clicked view.
            item.setTag(R.id.key_type_object, helpItem.action);
            //noinspection ConstantConditions
            item.setOnClickListener(v -> {
                final NetworkAction action = (NetworkAction) v.getTag(R.id.key_type_object);
                EventTagger.tagHelpItemClicked(helpItem.text, "everyday_card_settings");
                Utils.handleActionToBeTaken(getContext(), null, EverydayCardFragment.this, action, CURRENT_ACTION_KEY, MID_ACTION_REQUEST_CODE);
            });
        }

        // item ends as the last row, whose separator is removed so no divider trails the list;
        // with an empty list item stays null and the block shows only its header.
        if (item != null) {
            item.removeView(item.findViewById(R.id.separator));
        }

        helpRootView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a styled version of the string, or hides the view when the string is null or empty. It
     * only ever sets GONE, never VISIBLE, so a view hidden once stays hidden on later calls with
     * text.
     */
    private void setText(TextView mTextView, String mString) {
        if (mTextView != null) {
            if (!TextUtils.isEmpty(mString)) {
                mTextView.setText(Utils.getStyledString(mTextView.getContext(), mString));
            } else {
                mTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onApiSuccess(StatusResponse sr) {
        // Acts only while visible: after the base handling, it asks OlaClient for the card
        // management options, whose reply arrives in onSuccess or onFailure.
        if (isVisible()) {
            super.onApiSuccess(sr);
            OlaClient.getInstance(getContext()).getEverydayCardManagementOptions(EverydayCardFragment.this);
        }
    }

    @Override
    public void onSuccess(OlaResponse or) {
        // Only responses with which 719 are handled; a 719 reply whose data is not a
        // SettingsSection backs out of the screen.
        if (or.which == 719) {
            if (or.data instanceof SettingsSection) {
                prepareScreen(((SettingsSection) or.data));
            } else {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        }
    }

    @Override
    public void onFailure(OlaResponse or) {
        // Failures are dropped once the fragment is detached or hidden, since getResources and the
        // toast need an attached fragment.
        if (!isAdded() || !isVisible()) {
            return;
        }

        if (or.which == 719) {
            // The generic some_error text is used unless the ErrorResponse carries a non-empty
            // message.
            String message = getResources().getString(R.string.some_error);
            if (or.data instanceof ErrorResponse) {
                final ErrorResponse er = (ErrorResponse) or.data;
                if (!TextUtils.isEmpty(er.message)) {
                    message = er.message;
                }
            }
            Utils.showCustomTextToast(getContext(), message);
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void onPostAuth() {
        // Starts the same options fetch as onApiSuccess, but with no visibility check.
        OlaClient.getInstance(getContext()).getEverydayCardManagementOptions(EverydayCardFragment.this);
    }

    private void setImage(ImageView view, String iconUrl) {
        // Nothing is loaded for a null view or an empty URL, so the icon keeps whatever the layout
        // set; otherwise the URL is passed through Utils.formatIconUrl before Glide loads it.
        if (view != null && !TextUtils.isEmpty(iconUrl)) {
            Glide.with(view).load(Utils.formatIconUrl(getContext(), iconUrl)).into(view);
        }
    }
}
