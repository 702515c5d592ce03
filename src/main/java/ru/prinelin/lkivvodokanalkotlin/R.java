package ru.prinelin.lkivvodokanalkotlin;

public final class R {
  private R() {
  }

  public static final class mipmap {
    private mipmap() {
    }

    public static int ic_launcher = 0x7f080000;
    public static int ic_launcher_round = 0x7f080001;
  }

  public static final class string {
    private string() {
    }

    public static int account_alias = 0x7f0a0000;
    public static int account_alias_hint = 0x7f0a0001;
    public static int account_info_apartment_area = 0x7f0a0002;
    public static int account_info_company = 0x7f0a0003;
    public static int account_info_contract_date = 0x7f0a0004;
    public static int account_info_dash = 0x7f0a0005;
    public static int account_info_irrigation = 0x7f0a0006;
    public static int account_info_living_standard = 0x7f0a0007;
    public static int account_info_meters = 0x7f0a0008;
    public static int account_info_no = 0x7f0a0009;
    public static int account_info_residents = 0x7f0a000a;
    public static int account_info_transmitter = 0x7f0a000b;
    public static int account_info_yes = 0x7f0a000c;
    public static int account_ls_title = 0x7f0a000d;
    public static int account_short_format = 0x7f0a000e;
    public static int action_account_info = 0x7f0a000f;
    public static int action_pay_bill = 0x7f0a0010;
    public static int action_send_readings_short = 0x7f0a0011;
    public static int add = 0x7f0a0012;
    public static int add_new_account_full = 0x7f0a0013;
    public static int address = 0x7f0a0014;
    public static int address_format = 0x7f0a0015;
    public static int address_prefix = 0x7f0a0016;
    public static int amount_to_pay = 0x7f0a0017;
    public static int app_feature_text_one = 0x7f0a0019;
    public static int app_feature_text_two = 0x7f0a001a;
    public static int app_features_title = 0x7f0a001b;
    public static int app_name = 0x7f0a001c;
    public static int app_version_label = 0x7f0a001d;
    public static int area_label = 0x7f0a001e;
    public static int auth_invalid_credentials = 0x7f0a001f;
    public static int back = 0x7f0a0020;
    public static int call_prefix = 0x7f0a0028;
    public static int change_password = 0x7f0a0029;
    public static int change_password_action = 0x7f0a002a;
    public static int changes_saved = 0x7f0a002b;
    public static int code_sent_success = 0x7f0a002e;
    public static int code_sent_success_email = 0x7f0a002f;
    public static int code_sent_success_phone_or_email = 0x7f0a0030;
    public static int code_sent_success_sms = 0x7f0a0031;
    public static int code_sent_via_email_fallback = 0x7f0a0032;
    public static int confirm_password = 0x7f0a0033;
    public static int contact_center = 0x7f0a0034;
    public static int continue_action = 0x7f0a0035;
    public static int continue_without_registration = 0x7f0a0036;
    public static int current_password = 0x7f0a0037;
    public static int date_prefix = 0x7f0a0038;
    public static int debt_format = 0x7f0a0039;
    public static int debt_on = 0x7f0a003a;
    public static int delete = 0x7f0a003d;
    public static int delete_account_confirm_message = 0x7f0a003e;
    public static int delete_account_confirm_title = 0x7f0a003f;
    public static int delete_personal_account = 0x7f0a0040;
    public static int deleting = 0x7f0a0041;
    public static int dialog_close = 0x7f0a0042;
    public static int dialog_meter_info_title = 0x7f0a0043;
    public static int dialog_payment_detail_title = 0x7f0a0044;
    public static int edit_personal_account = 0x7f0a0046;
    public static int email_format = 0x7f0a0047;
    public static int enter = 0x7f0a0048;
    public static int enter_current_readings = 0x7f0a0049;
    public static int enter_lk = 0x7f0a004a;
    public static int failed_add_personal_account = 0x7f0a004b;
    public static int failed_change_password = 0x7f0a004c;
    public static int failed_delete_personal_account = 0x7f0a004d;
    public static int failed_load_accounts = 0x7f0a004e;
    public static int failed_load_contacts = 0x7f0a004f;
    public static int failed_load_data = 0x7f0a0050;
    public static int failed_load_instruction = 0x7f0a0051;
    public static int failed_load_messages = 0x7f0a0052;
    public static int failed_load_messages_counter = 0x7f0a0053;
    public static int failed_load_notification = 0x7f0a0054;
    public static int failed_load_payment_purposes = 0x7f0a0055;
    public static int failed_pay = 0x7f0a0056;
    public static int failed_registration = 0x7f0a0057;
    public static int failed_save_changes = 0x7f0a0058;
    public static int failed_send_application = 0x7f0a0059;
    public static int failed_send_readings = 0x7f0a005a;
    public static int failed_sign_in = 0x7f0a005b;
    public static int field_info_hint = 0x7f0a005c;
    public static int forgot_password = 0x7f0a005d;
    public static int full_name_short = 0x7f0a005e;
    public static int get_code = 0x7f0a005f;
    public static int guest_payments_title = 0x7f0a0060;
    public static int help = 0x7f0a0061;
    public static int invalid_email = 0x7f0a0064;
    public static int invalid_phone_number = 0x7f0a0065;
    public static int invalid_phone_or_email = 0x7f0a0066;
    public static int ipu_screen_title_acceptance = 0x7f0a0067;
    public static int ipu_screen_title_reconciliation = 0x7f0a0068;
    public static int ipu_select_personal_account = 0x7f0a0069;
    public static int ipu_specialist_notice = 0x7f0a006a;
    public static int ipu_visit_date = 0x7f0a006b;
    public static int ipu_visit_time = 0x7f0a006c;
    public static int last4_meter_digits = 0x7f0a006d;
    public static int last4_meter_digits_required_label = 0x7f0a006e;
    public static int main_authorized_add_account = 0x7f0a00a8;
    public static int main_authorized_edit = 0x7f0a00a9;
    public static int main_authorized_more = 0x7f0a00aa;
    public static int main_authorized_sign_in_success = 0x7f0a00ab;
    public static int main_authorized_title = 0x7f0a00ac;
    public static int main_authorized_user_prefix = 0x7f0a00ad;
    public static int meter = 0x7f0a00ae;
    public static int meter_history_empty_for_meter = 0x7f0a00af;
    public static int meter_info_installation_date = 0x7f0a00b0;
    public static int meter_info_service_type = 0x7f0a00b1;
    public static int meter_info_type_diameter = 0x7f0a00b2;
    public static int meter_info_verification_date = 0x7f0a00b3;
    public static int meter_number = 0x7f0a00b4;
    public static int meter_optional = 0x7f0a00b5;
    public static int meter_previous_readings_short = 0x7f0a00b6;
    public static int meter_readings = 0x7f0a00b7;
    public static int meter_readings_hint = 0x7f0a00b8;
    public static int missing_notification_id = 0x7f0a00b9;
    public static int missing_personal_account_id = 0x7f0a00ba;
    public static int more_ipu_acceptance = 0x7f0a00bb;
    public static int more_ipu_verification = 0x7f0a00bc;
    public static int more_personal_data_consent = 0x7f0a00bd;
    public static int more_personal_data_policy = 0x7f0a00be;
    public static int more_section_title = 0x7f0a00bf;
    public static int new_password = 0x7f0a00c1;
    public static int new_personal_account = 0x7f0a00c2;
    public static int new_reading = 0x7f0a00c3;
    public static int no_updated_readings = 0x7f0a00c4;
    public static int note = 0x7f0a00c6;
    public static int notes_optional = 0x7f0a00c7;
    public static int notification = 0x7f0a00c8;
    public static int notifications = 0x7f0a00c9;
    public static int open_payment = 0x7f0a00ca;
    public static int open_payment_page = 0x7f0a00cb;
    public static int passwords_do_not_match = 0x7f0a00cc;
    public static int pay = 0x7f0a00cd;
    public static int paying = 0x7f0a00ce;
    public static int payment_amount_must_be_positive = 0x7f0a00cf;
    public static int payment_detail_heating = 0x7f0a00d0;
    public static int payment_detail_legal_fees = 0x7f0a00d1;
    public static int payment_detail_meter_install = 0x7f0a00d2;
    public static int payment_detail_temp_water = 0x7f0a00d3;
    public static int payment_detail_water_sewage = 0x7f0a00d4;
    public static int payment_history = 0x7f0a00d5;
    public static int payment_meters_readonly_hint = 0x7f0a00d6;
    public static int payment_purpose = 0x7f0a00d7;
    public static int payment_purpose_required = 0x7f0a00d8;
    public static int payment_row_description = 0x7f0a00d9;
    public static int payments = 0x7f0a00da;
    public static int pd_consent_between = 0x7f0a00db;
    public static int pd_consent_end = 0x7f0a00dc;
    public static int pd_consent_intro = 0x7f0a00dd;
    public static int pd_link_consent_title = 0x7f0a00de;
    public static int pd_link_policy_title = 0x7f0a00df;
    public static int pd_link_policy_title_genitive = 0x7f0a00e0;
    public static int personal_account = 0x7f0a00e1;
    public static int personal_account_added_success = 0x7f0a00e2;
    public static int personal_account_already_added = 0x7f0a00e3;
    public static int personal_account_deleted_success = 0x7f0a00e4;
    public static int personal_account_required_label = 0x7f0a00e5;
    public static int phone = 0x7f0a00e6;
    public static int phone_format = 0x7f0a00e7;
    public static int phone_required_label = 0x7f0a00e8;
    public static int profile = 0x7f0a00e9;
    public static int reading = 0x7f0a00ec;
    public static int readings_accept = 0x7f0a00ed;
    public static int readings_history = 0x7f0a00ee;
    public static int readings_no_meters = 0x7f0a00ef;
    public static int readings_sent_success = 0x7f0a00f0;
    public static int receipt_debt_begin = 0x7f0a00f1;
    public static int receipt_debt_end = 0x7f0a00f2;
    public static int receipt_open_failed = 0x7f0a00f3;
    public static int receipt_open_pdf = 0x7f0a00f4;
    public static int receipt_payment = 0x7f0a00f5;
    public static int receipt_pdf_unavailable = 0x7f0a00f6;
    public static int receipt_recalc = 0x7f0a00f7;
    public static int receipt_sum = 0x7f0a00f8;
    public static int receipts_empty = 0x7f0a00f9;
    public static int receipts_load_failed = 0x7f0a00fa;
    public static int receipts_load_more = 0x7f0a00fb;
    public static int receipts_loading_more = 0x7f0a00fc;
    public static int refresh = 0x7f0a00fd;
    public static int refresh_messages_counter = 0x7f0a00fe;
    public static int registration = 0x7f0a00ff;
    public static int registration_action = 0x7f0a0100;
    public static int registration_consent_prefix = 0x7f0a0101;
    public static int registration_email_label = 0x7f0a0102;
    public static int registration_invalid_fields = 0x7f0a0103;
    public static int registration_loading = 0x7f0a0104;
    public static int registration_policy_prefix = 0x7f0a0105;
    public static int registration_success_default = 0x7f0a0106;
    public static int registration_tooltip = 0x7f0a0107;
    public static int registration_user_exists = 0x7f0a0108;
    public static int required_fields_missing = 0x7f0a0109;
    public static int restore_contact_label = 0x7f0a010a;
    public static int restore_password_title = 0x7f0a010b;
    public static int restore_user_not_found = 0x7f0a010c;
    public static int ruble_symbol = 0x7f0a010d;
    public static int save = 0x7f0a010e;
    public static int saving = 0x7f0a010f;
    public static int send = 0x7f0a0111;
    public static int send_readings = 0x7f0a0112;
    public static int sending = 0x7f0a0113;
    public static int sheet_tab_payments = 0x7f0a0114;
    public static int sheet_tab_readings = 0x7f0a0115;
    public static int sheet_tab_receipts = 0x7f0a0116;
    public static int sign_in_action = 0x7f0a0117;
    public static int sign_in_legal_between = 0x7f0a0118;
    public static int sign_in_legal_prefix = 0x7f0a0119;
    public static int sign_in_loading = 0x7f0a011a;
    public static int sign_in_login_label = 0x7f0a011b;
    public static int sign_in_login_popup_label = 0x7f0a011c;
    public static int sign_in_password_label = 0x7f0a011d;
    public static int sign_in_title = 0x7f0a011e;
    public static int sign_out = 0x7f0a011f;
    public static int skip = 0x7f0a0120;
    public static int sum = 0x7f0a0125;
    public static int sum_prefix = 0x7f0a0126;
    public static int tab_add = 0x7f0a0129;
    public static int tab_history = 0x7f0a012a;
    public static int tab_home = 0x7f0a012b;
    public static int tab_indications = 0x7f0a012c;
    public static int tab_more = 0x7f0a012d;
    public static int tab_payment_form = 0x7f0a012e;
    public static int tab_payments = 0x7f0a012f;
    public static int update_already_latest = 0x7f0a0133;
    public static int update_available_message = 0x7f0a0134;
    public static int update_available_short = 0x7f0a0135;
    public static int update_available_title = 0x7f0a0136;
    public static int update_check = 0x7f0a0137;
    public static int update_check_failed = 0x7f0a0138;
    public static int update_checking = 0x7f0a0139;
    public static int update_later = 0x7f0a013a;
    public static int update_menu_available = 0x7f0a013b;
    public static int update_missing_apk_url = 0x7f0a013c;
    public static int update_now = 0x7f0a013d;
    public static int update_open_browser_failed = 0x7f0a013e;
    public static int update_opened_in_browser = 0x7f0a013f;
    public static int verification_code = 0x7f0a0140;
    public static int welcome_cabinet = 0x7f0a0141;
    public static int welcome_company_name = 0x7f0a0142;
    public static int welcome_description = 0x7f0a0143;
    public static int welcome_greeting = 0x7f0a0144;
    public static int work_time_prefix = 0x7f0a0145;
    public static int work_times = 0x7f0a0146;
  }

  public static final class drawable {
    private drawable() {
    }

    public static int app_logo_brand = 0x7f040001;
    public static int ic_launcher_foreground = 0x7f04000a;
    public static int splash_screen_brand = 0x7f040019;
    public static int tab_home = 0x7f04001a;
    public static int tab_indications = 0x7f04001b;
    public static int tab_more = 0x7f04001c;
    public static int tab_payments = 0x7f04001d;
  }

  public static final class raw {
    private raw() {
    }

    public static int logo = 0x7f090000;
    public static int mask_background = 0x7f090001;
  }

  public static final class color {
    private color() {
    }

    public static int ic_launcher_background = 0x7f020004;
    public static int science_blue = 0x7f020007;
    public static int splash_screen_background = 0x7f020008;
  }

  public static final class style {
    private style() {
    }

    public static int Theme_LkVodokanal = 0x7f0b0011;
    public static int Theme_LkVodokanal_Main = 0x7f0b0012;
  }
}
