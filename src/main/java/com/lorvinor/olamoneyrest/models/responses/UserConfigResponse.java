/*
 * Per-user flags, limits, block details, promo tiles, enabled services and URLs in one body, with
 * nested types for device lock settings, BBPS offer text and whitelisting.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.BlockDetail;
import com.lorvinor.olamoneyrest.models.KYCDetail;
import com.lorvinor.olamoneyrest.models.PostpaidFlowAttributes;
import com.lorvinor.olamoneyrest.models.PromoTile;
import com.lorvinor.olamoneyrest.models.SoftBlockConfig;
import com.lorvinor.olamoneyrest.models.WebUrlConfig;

import java.util.List;
import java.util.Map;

/**
 * Per-user config; the session keeps it and persists it as JSON.
 */
public class UserConfigResponse {

    public String status;

    /**
     * A primitive, so it is false unless the body sets it.
     */
    public boolean forceLogout;

    /**
     * Also false unless set; reason holds the dialog text for it.
     */
    public boolean forceUpdate;

    /**
     * Text of the force-upgrade dialog.
     */
    public String reason;

    public List<PromoTile> promoTiles;

    public KYCDetail kycDetail;

    /**
     * One BlockDetail per flow, in four fields from here: add money, send money, service payment
     * and remit.
     */
    public BlockDetail addMoneyBlockDetail;

    public BlockDetail sendMoneyBlockDetail;

    public BlockDetail servicePaymentBlockDetail;

    public BlockDetail remitBlockDetail;

    /**
     * A plain int, so zero when the body leaves it out.
     */
    public int softBlockDisplayLimit;

    /**
     * Soft-block config by soft-block state.
     */
    public Map<String, SoftBlockConfig> softBlockConfigMap;

    public PostpaidFlowAttributes postpaidFlowAttributes;

    /**
     * Version text of the operator list, kept as a string.
     */
    public String operatorsListVersion;

    public List<String> enabledServices;

    public WebUrlConfig webUrl;

    public String transactionDetailsWebUrl;

    public DeviceLockConfig deviceLockConfig;

    public BbpsOffer bbpsOffer;

    public PpAndPpplusWhitelisted ppAndPpplusWhitelisted;

    /**
     * Device lock settings: a threshold in milliseconds and a flag about resetting the prompt
     * count.
     */
    public static class DeviceLockConfig {
        public long enableLockThresholdMillis;
        public boolean shouldSetPromptCountZero;
    }

    public static class BbpsOffer {
        public String bbpsLandingOfferText;
        public String bbpsCombindDashboardOfferText;
    }

    /**
     * Handed out by the session; no caller reads a field of it.
     */
    public static class PpAndPpplusWhitelisted {
    }

    /**
     * Enum.valueOf needs the exact lowercase, underscored spelling of a constant; any other text
     * throws IllegalArgumentException.
     */
    public enum State {
        pp_whitelisted,
        pp_to_pp_plus_whitelisted,
        non_pp_to_pp_plus_whitelisted,
        hybrid_whitelisted
    }
}
