package com.lorvinor.olamoneyrest;

public final class R {
    public static final class string {
        public static int target_set_string=2132018504;
        public static int tata_docomo_cdma=2132018505;
        public static int tata_docomo_gsm=2132018506;
        public static int tata_sky=2132018507;
        public static int tata_sky_hint=2132018508;
        public static int tax=2132018509;
        public static int taxes=2132018510;
        public static int text_1_no_refs=2132018511;
        public static int text_add_ola=2132018512;
        public static int text_add_ola_desc=2132018513;
        public static int text_all_contacts=2132018514;
        public static int text_amount=2132018515;
        public static int text_apply=2132018516;
        public static int text_balance=2132018517;
        public static int text_bank_suffix=2132018518;
        public static int text_cancel=2132018519;
        public static int text_card=2132018520;
        public static int text_delete=2132018521;
        public static int text_delete_card_failed=2132018522;
        public static int text_dth=2132018523;
        public static int text_electricity=2132018524;
        public static int text_enter_cvv=2132018525;
        public static int text_expires=2132018526;
        public static int text_failure=2132018527;
        public static int text_gas=2132018528;
        public static int text_invalid_cvv=2132018529;
        public static int text_monthly_limit_exceeded_error=2132018530;
        public static int text_net_banking=2132018531;
        public static int text_no=2132018532;
        public static int text_ola_money=2132018533;
        public static int text_other_payment_modes=2132018534;
        public static int text_pay_more_utilities=2132018535;
        public static int text_pay_now=2132018536;
        public static int text_pay_now_simple=2132018537;
        public static int text_pay_zapp=2132018538;
        public static int text_recent=2132018539;
        public static int text_recharge=2132018540;
        public static int text_recharge_code=2132018541;
        public static int text_recharge_fail=2132018542;
        public static int text_recharge_pending=2132018543;
        public static int text_recharge_success=2132018544;
        public static int text_saved_card=2132018545;
        public static int text_select_payment_option=2132018546;
        public static int text_success=2132018547;
        public static int text_tap_to_select=2132018548;
        public static int text_yes=2132018549;
        public static int time_left_to_complete=2132018550;
        public static int time_text_min=2132018551;
        public static int timeout_transaction_error_code=2132018552;
        public static int timer_to_close=2132018553;
        public static int title_activity_b_b_p_s_complaint=2132018554;
        public static int title_activity_b_b_p_s_complaint_view_model=2132018555;
        public static int title_activity_balance=2132018556;
        public static int title_activity_bbpscomplaint_mgmt=2132018557;
        public static int title_activity_p2p=2132018558;
        public static int title_activity_transaction_complaint=2132018559;
        public static int title_bill_pay=2132018560;
        public static int title_recharge=2132018561;
        public static int title_transfer=2132018562;
        public static int tnc_placeholder=2132018567;
        public static int to_continue_to_olamoney=2132018568;
        public static int to_mobile=2132018569;
        public static int to_name=2132018570;
        public static int token_instruction_1=2132018573;
        public static int token_instruction_2=2132018574;
        public static int token_instruction_3=2132018575;
        public static int total_amount=2132018576;
        public static int total_bill=2132018577;
        public static int track_complaint=2132018578;
        public static int transaction_ID=2132018579;
        public static int transaction_history=2132018580;
        public static int transaction_id=2132018581;
        public static int transaction_id_message=2132018582;
        public static int transaction_last_week=2132018583;
        public static int transaction_month_date=2132018584;
        public static int transaction_timeout=2132018585;
        public static int transaction_today=2132018586;
        public static int transaction_two_weeks_ago=2132018587;
        public static int transaction_unverified_surepay_header=2132018588;
        public static int transaction_unverified_surepay_title=2132018589;
        public static int transaction_verified_surepay_header=2132018590;
        public static int transaction_verified_surepay_title=2132018591;
        public static int transaction_yesterday=2132018592;
        public static int transactional_type=2132018593;
        public static int transactionid=2132018594;
        public static int transfer=2132018595;
        public static int transfer_amount=2132018596;
        public static int trasaction_verified_surepay_body=2132018600;
        public static int try_again_caps=2132018601;
        public static int turn_off_auto_recharge=2132018602;
        public static int turn_off_si_fail_ride_message=2132018603;
        public static int turn_off_si_fail_title=2132018604;
        public static int two_fa_otp_success_message=2132018605;
        public static int txn_split_cc=2132018606;
        public static int txn_split_credit=2132018607;
        public static int txn_split_dc=2132018608;
        public static int txn_split_direct=2132018609;
        public static int txn_split_netbanking=2132018610;
        public static int txn_split_wallet=2132018611;
        public static int txn_types=2132018612;
        public static int unable_to_connect_to_server=2132018615;
        public static int unable_to_pay_bill=2132018618;
        public static int unable_to_recharge=2132018620;
        public static int unknown_number=2132018622;
        public static int unlock_now=2132018624;
        public static int update_available=2132018625;
        public static int update_downloaded=2132018626;
        public static int upi=2132018628;
        public static int upi_failure=2132018629;
        public static int upi_inapp_poll_back_message=2132018630;
        public static int upi_inapp_timeout_message=2132018631;
        public static int upi_poll_back_message=2132018632;
        public static int upi_rejected=2132018633;
        public static int upi_success_message=2132018635;
        public static int upi_vpa=2132018636;
        public static int upi_wait_description=2132018637;
        public static int upload_from_gallery=2132018638;
        public static int use_ola_balance=2132018646;
        public static int use_your_phone_lock=2132018648;
        public static int valid_for_next=2132018654;
        public static int valid_till_date=2132018655;
        public static int validity=2132018656;
        public static int validity_instruction=2132018657;
        public static int verify=2132018664;
        public static int verify_and_pay_camel=2132018665;
        public static int verify_cvv_no=2132018666;
        public static int verify_number=2132018669;
        public static int verify_phone=2132018670;
        public static int verify_phone_message=2132018671;
        public static int version=2132018672;
        public static int videocon_d2h=2132018673;
        public static int view_all_txn=2132018676;
        public static int view_details=2132018677;
        public static int view_receipt=2132018678;
        public static int visa_credit_card=2132018679;
        public static int vodafone=2132018680;
        public static int waiting_for_approval=2132018686;
        public static int wallet_balance=2132018687;
        public static int wallet_balance_amount=2132018688;
        public static int wallet_services=2132018690;
        public static int wallet_transaction=2132018691;
        public static int water_billpay_dashboard_name=2132018692;
        public static int water_header=2132018693;
        public static int water_provider=2132018694;
        public static int water_title=2132018695;
        public static int webview_error_stub_text=2132018696;
        public static int withdraw=2132018698;
        public static int withdrawal_popup_instruction=2132018699;
        public static int write_to_us=2132018700;
        public static int wrong_amount=2132018701;
        public static int wrong_card_number=2132018702;
        public static int yes_bank=2132018705;
        public static int yes_cd=2132018706;
        public static int your_issue=2132018707;
        public static int zero_rs=2132018710;
        public static int zero_rupee=2132018711;

        private string() {}
    }
    public static final class style {
        public static int AmountpayableFragment=2132082690;
        public static int AppBottomSheetDialogTheme=2132082700;
        public static int BlackButton=2132082978;
        public static int BlueEditText=2132082979;
        public static int BlueEditTextTheme=2132082980;
        public static int CustomAlertDialogStyle=2132082984;
        public static int CustomBottomSheetStyle=2132082985;
        public static int CustomProgressBar=2132082986;
        public static int DialogFragment=2132082989;
        public static int GreenButton=2132082990;
        public static int GreenButtonRounded=2132082991;
        public static int GreyButton=2132082992;
        public static int GreyHintTextInputLayout=2132082993;
        public static int LoadTheme=2132082995;
        public static int MyCheckBox=2132083030;
        public static int OMBottomSheetDialog=2132083035;
        public static int OlaMoneyAppTheme=2132083036;
        public static int OlaMoneyAppTheme_BlackRipple=2132083037;
        public static int OlaMoneyAppTheme_OpaqueStatus=2132083040;
        public static int OlaMoneyAppTheme_PromoCodeTheme=2132083041;
        public static int OlaMoneyAppTheme_TransparentStatus=2132083042;
        public static int OlaMoneyAppTheme_TransparentStatus_TransparentBg=2132083043;
        public static int OlaMoneyTheme=2132083044;
        public static int OlaMoneyTheme_BlackRipple=2132083045;
        public static int OlaMoneyTheme_PromoCodeTheme=2132083046;
        public static int OlaMoneyTheme_TransparentStatus=2132083047;
        public static int OlaMoneyTheme_TransparentStatus_TransparentBg=2132083048;
        public static int PayTabLayoutStyle=2132083049;
        public static int PayTabLayoutTextStyle=2132083050;
        public static int PlanLayoutStyle=2132083051;
        public static int PlanTabLayoutStyle=2132083052;
        public static int PostpaidProgressBar=2132083067;
        public static int PostpaidProgressShadow=2132083068;
        public static int TabTextAppearance=2132083180;
        public static int ToolbarStyle=2132083535;
        public static int ToolbarStyle_NoElevation=2132083536;
        public static int ToolbarTheme=2132083538;
        public static int Toolbar_SubtitleText=2132083530;
        public static int Toolbar_SubtitleText_FontFamily=2132083531;
        public static int Toolbar_TitleText=2132083532;
        public static int Toolbar_TitleText_FontFamily=2132083533;
        public static int TransparentProgressDialog=2132083540;
        public static int WrapContentDialog=2132083929;
        public static int black_16_roboto_medium=2132083931;
        public static int black_16_roboto_normal=2132083932;
        public static int black_24_roboto_medium=2132083933;
        public static int btn_done_green_16=2132083934;
        public static int btn_done_green_24=2132083935;
        public static int cross_button=2132083936;
        public static int error_text_12_roboto_normal=2132083937;
        public static int full_screen_dialog=2132083938;
        public static int omSwitchStyle=2132083940;
        public static int text_14_roboto_normal=2132083941;
        public static int text_24_roboto_medium=2132083942;

        private style() {}
    }
    public static final class styleable {
        public static int[] BorderButtonLayout={
            16842766, 2130969300, 2130969573, 2130969696,
            2130969697, 2130969698, 2130969976
        };
        public static int BorderButtonLayout_android_enabled=0;
        public static int BorderButtonLayout_layout_background=1;
        public static int BorderButtonLayout_om_button_text=2;
        public static int BorderButtonLayout_scroll_on_overlap=3;
        public static int BorderButtonLayout_scrollable_lastchild=4;
        public static int BorderButtonLayout_scroller_child=5;
        public static int BorderButtonLayout_tnc_text=6;
        public static int[] CircularProgressView={
            2130968962, 2130968963, 2130968964, 2130968965,
            2130968966, 2130968967, 2130968968, 2130968969,
            2130968970, 2130968971, 2130968972
        };
        public static int CircularProgressView_cpv_animAutostart=0;
        public static int CircularProgressView_cpv_animDuration=1;
        public static int CircularProgressView_cpv_animSteps=2;
        public static int CircularProgressView_cpv_animSwoopDuration=3;
        public static int CircularProgressView_cpv_animSyncDuration=4;
        public static int CircularProgressView_cpv_color=5;
        public static int CircularProgressView_cpv_indeterminate=6;
        public static int CircularProgressView_cpv_maxProgress=7;
        public static int CircularProgressView_cpv_progress=8;
        public static int CircularProgressView_cpv_startAngle=9;
        public static int CircularProgressView_cpv_thickness=10;
        public static int[] CreditCardEditText={
            2130969682
        };
        public static int CreditCardEditText_rightDrawable=0;
        public static int[] CustomOtpTextView={
            16842901, 16843104
        };
        public static int CustomOtpTextView_android_maxLength=1;
        public static int CustomOtpTextView_android_textSize=0;
        public static int[] HorizontalProgressBar={
            2130969175
        };
        public static int HorizontalProgressBar_foregroundColor=0;
        public static int[] RecentsView={
            2130969671
        };
        public static int RecentsView_recent_type=0;
        public static int[] RecentsViewLayout={
            2130969672, 2130969673
        };
        public static int RecentsViewLayout_recents_title=0;
        public static int RecentsViewLayout_recents_type=1;
        public static int[] VeilingTextView={
            16843104, 16843296, 2130968665, 2130969123
        };
        public static int VeilingTextView_android_inputType=1;
        public static int VeilingTextView_android_maxLength=0;
        public static int VeilingTextView_backgroundColor=2;
        public static int VeilingTextView_fillerDrawable=3;
        public static int[] progressButton={
            16842766, 2130969651, 2130969655, 2130969745
        };
        public static int progressButton_android_enabled=0;
        public static int progressButton_progressBackgroundColor=1;
        public static int progressButton_progressDotColor=2;
        public static int progressButton_showProgress=3;

        private styleable() {}
    }
    public static final class xml {
        public static int network_security_config=2132213763;

        private xml() {}
    }
}
