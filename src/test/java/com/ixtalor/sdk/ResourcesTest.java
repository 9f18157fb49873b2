/*
 * Checks, under Robolectric, that resources the SDK resolves by name through ResHelper exist and
 * have the expected form. The first test walks the LAYOUTS table: each layout must inflate and
 * contain every listed id as an instance of its listed class. Short class names are turned into
 * full ones through CUSTOM. The other tests check that named drawables, colours, strings, arrays
 * and an animation resolve, that format strings accept their arguments, that dialog styles have
 * the expected windowIsFloating value, and that the manifest declares three components. The tests
 * share nothing but the application Robolectric provides.
 */
package com.ixtalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtalor.sdk.core.util.ResHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * Every layout a screen, dialog, adapter or widget inflates by name, with each view id its code
 * looks up and the type the code casts that view to. A missing layout, id or wrong view class is
 * what keeps a screen from opening.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** Layout name, then "id:Type" pairs (View = only clicked). */
    private static final String[][] LAYOUTS = {
            {"xt_widget_refresh_footer",
                    "refresh_footer_tip:TextView refresh_footer_loading:LoadingView " +
                    "refresh_footer_start_line:View refresh_footer_end_line:View"},
            {"xt_widget_refresh_header",
                    "refresh_header_title:TextView refresh_header_arrow:ImageView " +
                    "refresh_header_update:TextView refresh_header_progress:LoadingView"},
            {"xt_widget_option_wheel_view",
                    "wheel_option_first:WheelView wheel_option_second:WheelView " +
                    "wheel_option_third:WheelView"},
            {"xt_fragment_bind_mobile_1",
                    "xt_et_account:EditText xt_et_code:EditText xt_tv_send:TextView xt_tv_next:View"},
            {"xt_fragment_bind_mobile_2",
                    "xt_tv_bind_mobile:TextView xt_tv_update_bind_phone:TextView"},
            {"xt_fragment_bind_mobile_3",
                    "xt_et_phone:EditText xt_et_code:EditText xt_tv_send:TextView xt_tv_submit:View"},
            {"xt_fragment_bind_mobile_4",
                    "xt_et_phone:EditText xt_et_code:EditText xt_tv_send:TextView xt_tv_submit:View"},
            {"xt_fragment_bind_mobile",
                    "bind_mobile_toolbar:MTB bind_mobile_container:FrameLayout"},
            {"xt_dialog_modify_nickname",
                    "xt_et_nickname:EditText xt_tv_count:TextView xt_tv_cancel:View xt_tv_submit:View"},
            {"xt_fragment_modify_password",
                    "modify_password_toolbar:MTB xt_old_pwd:EditText xt_new_pwd:EditText " +
                    "xt_re_new_pwd:EditText xt_commit_change:View"},
            {"xt_fragment_realname_auth",
                    "realname_auth_toolbar:MTB realname_auth_switcher:View " +
                    "realname_auth_edit_name:EditText realname_auth_edit_idcard:EditText " +
                    "realname_auth_name:TextView realname_auth_card:TextView realname_auth_submit:View"},
            {"xt_dialog_secondary_account_delete",
                    "xt_tv_confirm_submit:TextView xt_edit_code:EditText xt_dialog_delete_image:ImageView " +
                    "xt_tv_confirm_cancel:View"},
            {"xt_fragment_secondary_account_list",
                    "secondary_account_list_toolbar:MTB secondary_account_container:FrameLayout " +
                    "secondary_account_list_view:ListView secondary_account_list_add:View " +
                    "secondary_account_list_switcher:View"},
            {"xt_fragment_secondary_account_modify",
                    "secondary_account_modify_toolbar:MTB xt_et_small:EditText xt_tv_length:TextView " +
                    "xt_tv_determine:TextView xt_tv_cancel:View"},
            {"xt_dialog_secondary_account_switcher",
                    "secondary_account_switcher:TextView secondary_account_switcher_cancel:View " +
                    "secondary_account_switcher_confirm:View"},
            {"xt_fragment_setting_security_code_1",
                    "xt_et_account:EditText xt_et_code:EditText xt_tv_send:TextView xt_tv_next:View"},
            {"xt_fragment_setting_security_code_2",
                    "xt_et_level2_pwd:EditText xt_et_level2_repwd:EditText " +
                    "xt_tv_set_level2_pwd_confirm:View"},
            {"xt_fragment_setting_security_code",
                    "setting_security_code_container:FrameLayout setting_security_code_toolbar:MTB"},
            {"xt_item_secondary_account_manager",
                    "xt_root_layout:RelativeLayout xt_tv_sub_account_name:TextView " +
                    "xt_iv_default:ImageView xt_iv_delete:ImageView xt_iv_update:ImageView"},
            {"xt_dialog_anti_addiction_alert",
                    "anti_addiction_alert_title:TextView anti_addiction_alert_content:TextView " +
                    "anti_addiction_alert_space:Space anti_addiction_alert_cancel:TextView " +
                    "anti_addiction_alert_confirm:TextView anti_addiction_alert_tips:TextView"},
            {"xt_dialog_permissions_prompt",
                    "xt_permissions_prompt_logo:ImageView xt_permissions_prompt_title:TextView " +
                    "xt_permissions_description_list:ListView xt_privacy_policy:TextView " +
                    "xt_privacy_policy_check:LinearLayout xt_privacy_policy_check_icon:ImageView " +
                    "xt_permissions_prompt_cancel:View xt_permissions_prompt_confirm:TextView"},
            {"xt_dialog_permissions_prompt_footer",
                    "permissions_description_list:ListView"},
            {"xt_item_permissions_description",
                    "xt_permissions_description_check:ImageView xt_permissions_description_title:TextView " +
                    "xt_permissions_description_content:TextView"},
            {"xt_item_permissions_description_note",
                    "permissions_description_note:TextView"},
            {"xt_dialog_privacy_policy",
                    "xt_privacy_policy_confirm:TextView xt_privacy_policy:WebView " +
                    "xt_privacy_policy_container:FrameLayout xt_root_container:LinearLayout"},
            {"xt_fragment_pwd_login",
                    "xt_edit_account:EditText xt_rl_record_icon:ImageView xt_edit_password:EditText " +
                    "xt_rl_look_pwd_icon:ImageView xt_forget_password:View xt_tv_login:View"},
            {"xt_dialog_auth_switcher",
                    "xt_auth_container:FrameLayout xt_mobile_login:TextView xt_account_login:TextView " +
                    "xt_quick_register:TextView"},
            {"xt_dialog_auto_login",
                    "xt_img_switch_account_loading:ImageView xt_tv_switch_account_loading:TextView " +
                    "xt_btn_switch_account:TextView"},
            {"xt_dialog_add_sub_account",
                    "xt_tv_switch_account:TextView xt_et_nickname:EditText xt_tv_count:TextView " +
                    "xt_tv_cancel:TextView xt_tv_submit:TextView"},
            {"xt_dialog_verification_code",
                    "xt_et_account:EditText xt_et_code:EditText xt_tv_send:TextView xt_tv_phone:TextView " +
                    "xt_tv_next:TextView xt_tv_back:TextView"},
            {"xt_popwind_login_record",
                    "list:ListView"},
            {"xt_fragment_phone_login",
                    "xt_edit_phone:EditText xt_rl_record_icon:ImageView " +
                    "xt_edit_verification_code:EditText xt_send_code:TextView xt_tv_login:TextView"},
            {"xt_fragment_quick_login",
                    "xt_edit_account:EditText xt_edit_password:EditText xt_rl_look_pwd_icon:ImageView " +
                    "xt_tv_register:TextView xt_app_authorization:TextView"},
            {"xt_dialog_forget_password",
                    "xt_et_new_password:EditText xt_look_new_pwd_icon:ImageView " +
                    "xt_et_again_new_password:EditText xt_look_again_new_pwd_icon:ImageView " +
                    "xt_tv_back:View xt_tv_submit:View"},
            {"xt_dialog_secondary_account_list",
                    "xt_tv_add_account:TextView xt_list_view:ListView xt_tv_submit:TextView " +
                    "xt_tv_cancel:View xt_tv_tips:TextView"},
            {"xt_popwind_small_tips",
                    "xt_iv_close:ImageView"},
            {"xt_dialog_setting_password",
                    "xt_et_again_new_password:EditText xt_look_pwd_icon:ImageView xt_tv_submit:View"},
            {"xt_dialog_token_exceed_alert",
                    "token_exceed_confirm:View"},
            {"xt_item_login_record",
                    "iv_close:ImageView tv_login_account:TextView"},
            {"xt_item_secondary_account_list",
                    "xt_root_layout:RelativeLayout xt_tv_small_account:TextView xt_iv_default:ImageView"},
            {"xt_dialog_account_selector",
                    "game_account_wheel:OptionWheelView game_account_wheel_cancel:View " +
                    "game_account_wheel_confirm:View"},
            {"xt_dialog_customer",
                    "xt_tv_title:TextView xt_ll_customer_item:RelativeLayout " +
                    "xt_customer_item_icon:ImageView xt_customer_item_title:TextView " +
                    "xt_ll_customer_item_two:RelativeLayout xt_customer_item_icon_two:ImageView " +
                    "xt_customer_item_title_two:TextView xt_customer_item_qq:TextView " +
                    "xt_customer_item_wx:TextView"},
            {"xt_dialog_time_selector",
                    "time_wheel_view:TimeWheelView time_wheel_title:TextView time_wheel_cancel:View " +
                    "time_wheel_confirm:View"},
            {"xt_dialog_non_service",
                    "xt_tv_content:TextView xt_tv_time:TextView xt_tv_confirm_submit:View"},
            {"xt_dialog_update",
                    "xt_tv_confirm_submit:TextView"},
            {"xt_fragment_customer_service",
                    "customer_service_toolbar:MTB customer_service_container:FrameLayout " +
                    "xt_question_list_view:ListView xt_ll_customer:View xt_ll_feedback:View"},
            {"xt_dialog_feedback",
                    "xt_et_feedback:EditText xt_tv_feedback_cancel:View xt_tv_feedback_submit:View"},
            {"xt_fragment_question_detail",
                    "question_detail_toolbar:MTB xt_question_info_title:TextView " +
                    "xt_question_info_time:TextView xt_question_info_tv_content:WebView"},
            {"xt_fragment_activity_detail",
                    "game_activity_detail_toolbar:MTB rebate_apply:TextView " +
                    "game_activity_detail_web_view:WebView"},
            {"xt_fragment_activity_list",
                    "xt_layout_no_data_root:RelativeLayout xt_movable_spring_view:SpringView " +
                    "xt_movable_list_view:ListView"},
            {"xt_fragment_game_discount",
                    "game_discount_tab:RelativeLayout game_discount_tab_text:TextView " +
                    "game_discount_tab_point:ImageView game_gift_tab:LinearLayout " +
                    "game_gift_tab_text:TextView game_gift_tab_count:TextView " +
                    "game_gift_tab_point:ImageView game_active_tab:LinearLayout " +
                    "game_active_tab_text:TextView game_trade_tab:LinearLayout " +
                    "game_trade_tab_text:TextView game_trade_tab_count:TextView " +
                    "game_discount_view_pager:View game_discount_container:FrameLayout"},
            {"xt_fragment_game_discount_list",
                    "xt_layout_no_data_root:RelativeLayout xt_tv_no_data:TextView xt_tv_open_app:TextView " +
                    "xt_spring_view:SpringView xt_discount_list_view:ListView"},
            {"xt_fragment_game_gift_detail",
                    "game_gift_detail_toolbar:MTB xt_gift_icon:ImageView xt_gift_name:TextView " +
                    "xt_game_name:TextView xt_gift_receive:TextView xt_gift_copy:TextView " +
                    "xt_gift_period:TextView xt_gift_content:TextView xt_gift_instructions:TextView"},
            {"xt_fragment_game_gift",
                    "xt_layout_no_data_root:RelativeLayout xt_tv_no_data:TextView " +
                    "xt_gift_spring_view:SpringView xt_gift_list_view:ListView"},
            {"xt_dialog_gift_receive",
                    "game_gift_receive_code:TextView game_gift_receive:TextView"},
            {"xt_fragment_game_trade",
                    "xt_layout_no_data_root:RelativeLayout xt_tv_no_data:TextView " +
                    "xt_transaction_spring_view:SpringView xt_transaction_list_view:ListView " +
                    "game_trade_open_app:TextView"},
            {"xt_item_game_activity_list",
                    "xt_tv_title:TextView xt_rebate_apply:FrameLayout xt_rebate_apply_text:TextView"},
            {"xt_item_game_discount",
                    "xt_tv_discount_denomination:TextView xt_tv_use_condition:TextView " +
                    "xt_tv_status:TextView xt_tv_discount_name:TextView xt_tv_discount_range:TextView " +
                    "xt_tv_activity_time:TextView xt_tv_activity_time_line:View " +
                    "xt_tv_discount_validity_period:TextView"},
            {"xt_item_game_gift_list",
                    "xt_gift_icon:ImageView xt_gift_name:TextView xt_gift_content:TextView " +
                    "xt_gift_receive:TextView xt_gift_last:TextView xt_gift_copy:TextView"},
            {"xt_item_game_trade_list",
                    "xt_iv_game_icon:ImageView xt_iv_tag:ImageView xt_tv_game_name:TextView " +
                    "xt_tv_server:TextView xt_tv_synopsis:TextView xt_tv_cumulative_consumption:TextView " +
                    "xt_tv_price:TextView"},
            {"xt_fragment_gift_center",
                    "gift_center_toolbar:MTB gift_center_used:TextView gift_center_used_count:TextView " +
                    "gift_center_expired:TextView gift_center_expired_count:TextView " +
                    "gift_center_view_pager:View"},
            {"xt_fragment_gift_list",
                    "xt_my_gift_spring:RefreshViewLayout xt_layout_no_data_root:RelativeLayout " +
                    "xt_tv_no_data:TextView xt_my_gift_list:ListView"},
            {"xt_adapter_my_gift_be_used",
                    "xt_iv_game_icon:ImageView xt_tv_gift_name:TextView xt_tv_activation_code:TextView " +
                    "xt_tv_valid_period:TextView xt_tv_copy:TextView"},
            {"xt_adapter_my_gift_expired",
                    "xt_iv_game_icon:ImageView xt_tv_gift_name:TextView xt_tv_activation_code:TextView " +
                    "xt_tv_valid_period:TextView xt_tv_copy:TextView"},
            {"xt_dialog_order_create_failure",
                    "xt_tv_sure:View xt_tv_continue_auth:View"},
            {"xt_dialog_game_order_edit",
                    "game_order_edit_close:View game_order_edit_goods_name:EditText " +
                    "game_order_edit_goods_description:EditText game_order_edit_goods_price:EditText " +
                    "game_order_edit_service_id:EditText game_order_edit_service_name:EditText " +
                    "game_order_edit_role_id:EditText game_order_edit_role_name:EditText " +
                    "game_order_edit_confirm:TextView"},
            {"xt_activity_order_pay",
                    "game_order_pay_toolbar:MTB xt_layout_watermark:View xt_tv_over:TextView " +
                    "xt_tv_welfare_coin:TextView xt_iv_game_icon:ImageView xt_tv_order_number:TextView " +
                    "xt_tv_game_name:TextView xt_tv_props_name:TextView xt_tv_price:TextView " +
                    "xt_layout_voucher_pay:RelativeLayout xt_layout_coupon_pay:RelativeLayout " +
                    "xt_layout_discount_pay:RelativeLayout xt_tv_discount:TextView " +
                    "xt_tv_discount_price:TextView xt_layout_over_pay:RelativeLayout " +
                    "xt_tv_over_pay_price:TextView xt_tv_pay_amount:TextView xt_tv_pay:TextView " +
                    "xt_tv_voucher_num:TextView xt_list_view_voucher:ListView xt_tv_coupon_num:TextView " +
                    "xt_list_view_coupon:ListView"},
            {"xt_item_order_coupon",
                    "xt_root_layout:RelativeLayout xt_tv_coupon_name:TextView xt_iv_check_tag:ImageView"},
            {"xt_item_order_voucher",
                    "xt_root_layout:RelativeLayout xt_text_view:TextView xt_tv_voucher_name:TextView " +
                    "xt_iv_check_tag:ImageView"},
            {"xt_fragment_menu",
                    "menu_container:FrameLayout menu_list_view:ListView"},
            {"xt_item_nav_menu_tab",
                    "menu_tab_badge:View menu_tab_icon:ImageView menu_tab_title:TextView"},
            {"xt_fragment_active_detail",
                    "active_detail_toolbar:MTB xt_active_det_tv_title:TextView " +
                    "xt_active_det_tv_content:WebView xt_active_det_tv_time:TextView"},
            {"xt_fragment_active_list",
                    "xt_active_list:ListView xt_layout_no_data_root:RelativeLayout xt_tv_no_data:TextView " +
                    "xt_iv_no_data_icon:ImageView xt_active_spring:SpringView"},
            {"xt_fragment_feedback_detail",
                    "feedback_detail_toolbar:MTB xt_feedback_det_tv_message:TextView " +
                    "xt_feedback_det_tv_replymessage:TextView xt_feedback_det_tv_createtime:TextView " +
                    "xt_feedback_det_tv_replycreatetime:TextView"},
            {"xt_fragment_notice_detail",
                    "notice_detail_toolbar:MTB xt_notice_det_tv_title:TextView " +
                    "xt_notice_det_tv_content:WebView xt_notice_det_tv_time:TextView"},
            {"xt_fragment_notice_list",
                    "xt_notice_spring:SpringView xt_notice_list:ListView " +
                    "xt_layout_no_data_root:RelativeLayout xt_tv_no_data:TextView " +
                    "xt_iv_no_data_icon:ImageView"},
            {"xt_item_active_list",
                    "xt_active_tv_title:TextView xt_active_tv_desc:TextView xt_active_tv_time:TextView " +
                    "xt_active_tv_status:TextView"},
            {"xt_item_feedback_list",
                    "xt_feedback_tv_message:TextView xt_feedback_tv_status:TextView " +
                    "xt_feedback_tv_time:TextView"},
            {"xt_item_notice_list",
                    "xt_notice_tv_title:TextView xt_notice_tv_desc:TextView xt_notice_tv_time:TextView " +
                    "xt_notice_tv_status:TextView"},
            {"xt_fragment_order_list",
                    "order_list_container:LinearLayout order_detail_container:FrameLayout " +
                    "order_list_toolbar:ImageView order_list_tab:TabLayout order_list_view_pager:View"},
            {"xt_fragment_rebate_order_detail",
                    "order_detail_toolbar:MTB order_detail_list:ListView rebate_order_resubmit:TextView"},
            {"xt_item_rebate_order_detail_header",
                    "rebate_order_game_name:TextView rebate_order_game_logo:ImageView " +
                    "rebate_order_title:TextView rebate_order_money:TextView " +
                    "rebate_order_status:ImageView rebate_order_detail_remarks_container:LinearLayout " +
                    "rebate_order_detail_remarks:TextView rebate_order_detail_remarks_text:TextView " +
                    "rebate_order_detail_remarks_time:LinearLayout rebate_order_detail_copy:TextView " +
                    "rebate_order_detail_completed_time:TextView " +
                    "rebate_order_detail_completed_status:TextView"},
            {"xt_item_rebate_order_detail_footer",
                    "order_detail_no:TextView order_detail_copy:TextView order_recharge_amount:TextView " +
                    "order_prop_content:TextView order_prop_copy:TextView " +
                    "order_remarks_container:LinearLayout order_remarks_text:TextView " +
                    "order_remarks_copy:TextView"},
            {"xt_fragment_rebate_order_list",
                    "rebate_order_refresh:RefreshViewLayout rebate_order_list:ListView"},
            {"xt_fragment_rebate_order_type",
                    "rebate_order_tab:TabLayout rebate_order_view_pager:View"},
            {"xt_fragment_recharge_order_detail",
                    "order_detail_toolbar:MTB xt_ll_order_info_operating:LinearLayout " +
                    "xt_tv_order_info_cancel:TextView xt_tv_order_info_make_up:TextView " +
                    "xt_tv_order_info_states:TextView xt_tv_order_name:TextView " +
                    "xt_tv_order_amount:TextView xt_tv_order_number:TextView xt_tv_order_time:TextView " +
                    "xt_ll_pay_type:LinearLayout"},
            {"xt_order_info_pay_type",
                    "xt_order_info_pay_type:TextView xt_order_info_pay_amount:TextView"},
            {"xt_dialog_order_cancel_confirm",
                    "xt_alert_dialog_tv_confirm_submit:TextView " +
                    "xt_alert_dialog_tv_confirm_cancel:TextView"},
            {"xt_fragment_recharge_order_list",
                    "order_container:FrameLayout xt_layout_no_data_root:RelativeLayout " +
                    "xt_tv_no_data:TextView xt_iv_close_cop_hint:ImageView xt_rl_cop_hint:RelativeLayout " +
                    "xt_recharge_list_refresh:RefreshViewLayout xt_recharge_list_view:ListView"},
            {"xt_item_order_list",
                    "xt_tv_spend_order_id:TextView xt_tv_spend_order_create_time:TextView " +
                    "xt_tv_spend_order_comm_name:TextView xt_tv_spend_order_status:TextView " +
                    "xt_tv_spend_order_amount:TextView"},
            {"xt_item_rebate_order",
                    "rebate_service:TextView rebate_status:TextView rebate_game_logo:ImageView " +
                    "rebate_game_name:TextView rebate_child_id:TextView rebate_note:TextView " +
                    "rebate_time:TextView rebate_amount:TextView rebate_symbol:TextView"},
            {"xt_item_rebate_order_detail",
                    "order_detail_title:TextView order_detail_text:TextView order_detail_copy:TextView"},
            {"xt_dialog_pay_completed_alert",
                    "pay_completed_title:TextView pay_completed_status:ImageView " +
                    "pay_completed_button:TextView"},
            {"xt_dialog_pay_method_selector",
                    "pay_method_list:ListView pay_method_more:LinearLayout pay_method_cancel:View " +
                    "pay_method_confirm:View"},
            {"xt_dialog_scan_qr_code_pay",
                    "scan_qr_code_pay_method_logo:ImageView scan_qr_code_pay_method_title:TextView " +
                    "scan_qr_code:ImageView scan_qr_code_tips:TextView scan_qr_code_close:View"},
            {"xt_dialog_security_pay_code",
                    "xt_custom_pwd_input:CustomPasswordInputView xt_tv_no_secret:TextView " +
                    "xt_tv_cancel:View xt_tv_submit:View"},
            {"xt_activity_web_pay",
                    "xt_pay_toolbar:MTB xt_pay_web_view:WebView"},
            {"xt_item_pay_method",
                    "pay_method_logo:ImageView pay_method_title:TextView pay_method_check:ImageView"},
            {"xt_dialog_picture_selector",
                    "picture_selector_camera:View picture_selector_gallery:View " +
                    "picture_selector_cancel:View"},
            {"xt_dialog_image_preview",
                    "image_preview_toolbar:TextView image_preview_viewpager:View image_preview_close:View"},
            {"xt_fragment_image_preview",
                    "image_preview:PhotoView"},
            {"xt_dialog_real_name_auth_edit",
                    "xt_tv_name:TextView xt_tv_card:TextView xt_tv_confirm_submit:View xt_back:View"},
            {"xt_dialog_rebate_apply_completed",
                    "rebate_apply_ok:View"},
            {"xt_fragment_rebate_apply",
                    "rebate_apply_toolbar:MTB rebate_apply_game_name_edit:TextView " +
                    "rebate_apply_game_account_selector:TextView rebate_apply_game_service_edit:EditText " +
                    "rebate_apply_game_role_name_edit:EditText rebate_apply_game_role_id_edit:EditText " +
                    "rebate_apply_recharge_start_time:TextView rebate_apply_recharge_amount_edit:TextView " +
                    "rebate_apply_props_edit:EditText rebate_apply_props_edit_count:TextView " +
                    "rebate_apply_note_edit:EditText rebate_apply_description:TextView " +
                    "rebate_apply_submit:View"},
            {"xt_fragment_coupon_list",
                    "xt_tv_unused:TextView xt_tv_used:TextView xt_tv_expired:TextView " +
                    "xt_tv_unused_count:TextView coupon_list_view_pager:View"},
            {"xt_fragment_coupon_type_list",
                    "xt_layout_no_data_root:RelativeLayout xt_tv_no_data:TextView " +
                    "xt_voucher_spring:SpringView xt_voucher_list:ListView"},
            {"xt_fragment_ticket_list",
                    "ticket_list_toolbar:MTB ticket_list_coupon:TextView ticket_list_voucher:TextView " +
                    "ticket_list_view_pager:View"},
            {"xt_fragment_voucher_list",
                    "voucher_list_unused:TextView voucher_list_used:TextView " +
                    "voucher_list_expired:TextView voucher_list_unused_count:TextView " +
                    "voucher_list_view_pager:View"},
            {"xt_fragment_voucher_type_list",
                    "xt_layout_no_data_root:RelativeLayout xt_tv_no_data:TextView " +
                    "xt_voucher_spring:SpringView xt_voucher_list:ListView"},
            {"xt_item_coupon_list",
                    "coupon_left_container:RelativeLayout coupon_amount_symbol:TextView " +
                    "xt_tv_coupon_denomination:TextView coupon_right_container:LinearLayout " +
                    "xt_tv_use_condition:TextView xt_tv_coupon_name:TextView xt_tv_coupon_range:TextView " +
                    "xt_tv_coupon_validity_period:TextView coupon_status:ImageView"},
            {"xt_item_voucher_list",
                    "voucher_top_container:LinearLayout xt_tv_use_range:TextView voucher_symbol:TextView " +
                    "voucher_amount:TextView voucher_balance:TextView " +
                    "xt_tv_voucher_validity_period:TextView voucher_status:ImageView"},
            {"xt_fragment_wallet",
                    "wallet_toolbar:MTB wallet_container:FrameLayout xt_tv_over:TextView " +
                    "xt_tv_welfare_coin:TextView xt_tv_condition:TextView xt_wallet_spring:SpringView " +
                    "xt_wallet_list:ListView xt_layout_no_data_root:RelativeLayout xt_tv_no_data:TextView " +
                    "xt_tv_pay:View"},
            {"xt_popwind_wallet_type",
                    "list:ListView"},
            {"xt_fragment_wallet_recharge",
                    "wallet_recharge_toolbar:MTB xt_tv_current_balance:TextView xt_text_pay_200:TextView " +
                    "xt_text_pay_300:TextView xt_text_pay_500:TextView xt_text_pay_1000:TextView " +
                    "xt_text_pay_2000:TextView xt_text_pay_customize:TextView " +
                    "xt_custom_amount_symbol:TextView xt_layout_input:LinearLayout xt_et_amount:EditText " +
                    "xt_layout_wx_pay:LinearLayout xt_cb_wx:ImageView xt_layout_zfb_pay:LinearLayout " +
                    "xt_cb_zfb:ImageView wallet_recharge_more_pay_method:LinearLayout " +
                    "xt_currency_symbol:TextView xt_tv_amount:TextView xt_tv_pay:TextView"},
            {"xt_fragment_welfare_description",
                    "welfare_description_toolbar:MTB"},
            {"xt_item_wallet_record",
                    "xt_tv_type:TextView xt_tv_amount:TextView xt_tv_mode:TextView xt_tv_time:TextView"},
            {"xt_item_wallet_record_type",
                    "xt_tv_wallet_type:TextView"},
            {"xt_fragment_welfare",
                    "welfare_toolbar:MTB xt_layout_no_data_root:RelativeLayout xt_tv_no_data:TextView " +
                    "xt_iv_no_data_icon:ImageView welfare_grid_view:GridView"},
            {"xt_item_welfare_list",
                    "xt_iv_icon:ImageView xt_tv_title:TextView"},
    };

    /**
     * Maps the short type names used in LAYOUTS to fully qualified class names. Any name not found
     * here is taken as android.widget plus the name, so EditText, ListView or Space need no entry.
     * A custom class, or one outside android.widget, must be added here, or its lookup fails with
     * ClassNotFoundException. Keys are matched case-sensitively.
     */
    private static final Map<String, String> CUSTOM = new HashMap<>();

    static {
        // Package prefix for the SDK's custom widgets. It ends with a dot so the entries below can
        // append either a class name directly or a sub-package and class, as in spring.SpringView.
        String widget = "com.ixtalor.sdk.core.widget.";
        // MTB is the table's short name for the MaterialToolBar class, and rows use it for most
        // toolbar ids. A layout that replaces such a toolbar with a plain view, or with a class
        // not derived from MaterialToolBar, fails the instance check.
        CUSTOM.put("MTB", widget + "MaterialToolBar");
        // LoadingView and CustomPasswordInputView sit directly in the widget package, so their
        // full names are the prefix plus the class name, for example
        // com.ixtalor.sdk.core.widget.LoadingView.
        CUSTOM.put("LoadingView", widget + "LoadingView");
        CUSTOM.put("CustomPasswordInputView", widget + "CustomPasswordInputView");
        // The following widgets live in sub-packages of the widget package, and the sub-package is
        // part of the mapped value. Moving one of these classes to another package breaks every
        // row that names it until this entry is updated to match.
        CUSTOM.put("SpringView", widget + "spring.SpringView");
        // RefreshViewLayout has its own entry, so rows listing it pass only for instances of that
        // class or its subclasses.
        CUSTOM.put("RefreshViewLayout", widget + "refresh.RefreshViewLayout");
        // TabLayout is mapped to the SDK's own class, so an id listed as TabLayout fails if the
        // layout uses a TabLayout class that does not derive from this one.
        CUSTOM.put("TabLayout", widget + "tabs.TabLayout");
        CUSTOM.put("ViewPager", widget + "viewpager.ViewPager");
        // The three wheel classes are mapped separately, so each row is checked against the
        // specific wheel class it names.
        CUSTOM.put("WheelView", widget + "wheelview.WheelView");
        CUSTOM.put("TimeWheelView", widget + "wheelview.TimeWheelView");
        CUSTOM.put("OptionWheelView", widget + "wheelview.OptionWheelView");
        // PhotoView lies outside the widget package, so it gets its full name here rather than the
        // prefix. A row naming it accepts only this PhotoView class and its subclasses.
        CUSTOM.put("PhotoView", "com.ixtalor.sdk.core.photo.PhotoView");
        // View must be mapped because the default prefix would give android.widget.View, which
        // does not exist. Since every view is an android.view.View, a row typed View only checks
        // that the id is present.
        CUSTOM.put("View", "android.view.View");
        // WebView lives in android.webkit, so the android.widget default would name a class that
        // does not exist.
        CUSTOM.put("WebView", "android.webkit.WebView");
    }

    /**
     * The Robolectric application for this test. JUnit creates a new test instance for each test
     * method, so each test reads the application of its own run.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Checks every row of LAYOUTS in order and stops at the first failure, so a broken layout
     * early in the table hides problems in later rows. Each assertion message names the layout, so
     * a failure points at the row to fix.
     */
    @Test
    public void everyLayoutInflatesWithTheViewsItsCodeLooksUp() throws Exception {
        // Inflating through a themed context lets attributes that the layouts take from the theme
        // resolve. The test fixes a light device-default theme, so a pass holds for inflation
        // under that theme.
        Context context = new ContextThemeWrapper(app, android.R.style.Theme_DeviceDefault_Light);
        // Views created by this inflater receive the themed context rather than the bare
        // application.
        LayoutInflater inflater = LayoutInflater.from(context);
        // row[0] is the layout name and row[1] holds its space-separated id:Type pairs. A row
        // without a second element would throw ArrayIndexOutOfBoundsException at the split below
        // instead of failing an assertion.
        for (String[] row : LAYOUTS) {
            // Resolves the layout by name at run time, so a renamed or missing layout file is
            // caught here rather than at compile time.
            int layout = ResHelper.getLayout(context, row[0]);
            // The test treats 0 as an unknown name, since 0 is the id Android uses for no
            // resource.
            assertNotEquals(row[0], 0, layout);
            // Widget layouts have a <merge> root and are inflated into their view.
            View root = row[0].startsWith("xt_widget_")
                    ? inflater.inflate(layout, new FrameLayout(context), true)
                    : inflater.inflate(layout, null);
            // Pairs must be separated by exactly one space, which is why each string piece in the
            // table ends in a space. Without it, xt_tv_send:TextView and xt_tv_next:View would
            // fuse into xt_tv_send:TextViewxt_tv_next:View, which splits on colons into three
            // parts and gives the type TextViewxt_tv_next. A doubled space yields an empty pair,
            // whose split gives a single element, so reading idType[1] then throws.
            for (String pair : row[1].split(" ")) {
                // idType[0] is the view id name and idType[1] is the short type name.
                String[] idType = pair.split(":");
                // For example, "MTB" becomes com.ixtalor.sdk.core.widget.MaterialToolBar, while
                // "TextView", which is not in CUSTOM, becomes android.widget.TextView.
                String type = CUSTOM.containsKey(idType[1]) ? CUSTOM.get(idType[1]) : "android.widget." + idType[1];
                // Looks up the id by name under root. For a widget layout, root is the FrameLayout
                // parent, because inflate with attachToRoot set to true returns the parent it
                // attached to, so the merged children are found beneath it.
                View view = ResHelper.findViewById(root, idType[0]);
                // A null result means the id is missing from this layout; the message names both,
                // for example "xt_dialog_feedback lacks xt_et_feedback".
                assertNotNull(row[0] + " lacks " + idType[0], view);
                // isInstance accepts subclasses, so an id listed as TextView also passes when the
                // layout uses EditText, which extends TextView, while a TextView listed as
                // EditText fails. An unknown type name makes Class.forName throw
                // ClassNotFoundException. The method's throws clause lets that exception end the
                // test as an error rather than an assertion failure.
                assertTrue(row[0] + ": " + idType[0] + " is " + view.getClass().getName() + ", not " + type,
                        Class.forName(type).isInstance(view));
            }
        }
    }

    /**
     * Checks, by name, drawables, colours, strings, string arrays and one animation. Each loop
     * stops at its first failure, and the failing name is the assertion message.
     */
    @Test
    public void namedResourcesResolve() {
        // The names form one space-separated string that is split into an array. Every
        // concatenated piece ends in a space so that neighbouring names do not run together.
        for (String name : ("xt_draw_menu_account_selector xt_draw_menu_game_selector xt_draw_menu_welfare_selector "
                + "xt_draw_menu_message_selector xt_draw_menu_service_selector xt_btn_down_bg xt_btn_down_bg_e1 "
                + "xt_password_look xt_password_unlook xt_wallet_pay_type_check xt_wallet_pay_type_normal "
                + "xt_wallet_pay_type_checke xt_smail_normal xt_small_select_bg_select xt_small_select_bg_normal "
                + "xt_small_delete_check xt_small_delete_normal xt_small_updata_check xt_small_updata_normal "
                + "xt_small_default_select xt_btn_rectangle_orange_shape xt_btn_rectangle_orange_ring_shape "
                + "xt_wallet_down xt_wallet_up xt_icon_alipay xt_icon_wechat xt_pay_sel xt_svg_success xt_svg_failure "
                + "xt_watermark_use xt_watermark_expired xt_icon_voucher_top_background "
                + "xt_icon_voucher_top_background_expired xt_icon_voucher_down_background "
                + "xt_icon_voucher_down_background_expired xt_feedback_reply xt_feedback_unreply xt_order_wait "
                + "xt_order_success xt_order_fail xt_order_cancel xt_icon_rebate_order_pending "
                + "xt_icon_rebate_order_wait_grant xt_icon_rebate_order_rejected xt_icon_rebate_order_grant "
                + "xt_no_data_msg xt_welfare_bg").split(" ")) {
            // Resolves the name to an id and then loads the drawable, so the check covers both the
            // name and a drawable that can actually be loaded.
            assertNotNull(name, app.getDrawable(ResHelper.getDrawable(app, name)));
        }
        // Colour names, checked through ResHelper.getColor.
        for (String name : ("xt_color_accent xt_color_login_normal xt_color_forget_password xt_color_zi_d1 "
                + "xt_color_zi_hui xt_color_zi_hui2 xt_color_zi_hui4 xt_color_zi_black").split(" ")) {
            // Any result of 0 from ResHelper.getColor fails, with the colour name as the message.
            assertNotEquals(name, 0, ResHelper.getColor(app, name));
        }
        // String names that must resolve to non-empty text.
        for (String name : ("xt_string_pwd_format_tips xt_check_verification_code xt_permissions_device_info "
                + "xt_permissions_device_description xt_permissions_storage_info xt_permissions_storage_description "
                + "xt_permissions_setting_tips xt_permissions_to_setting xt_string_anti_addiction_description "
                + "xt_string_online_time_out xt_string_anti_addiction_text xt_string_auth_hint_info "
                + "xt_string_mandatory_auth xt_string_auth_failure_content xt_string_auth_failure_content_1 "
                + "xt_string_receive_now xt_string_received xt_string_use_range xt_string_all_game "
                + "xt_string_valid_period").split(" ")) {
            // A string resource that is defined but left empty fails here, as does any name whose
            // lookup yields empty text.
            assertFalse(name, ResHelper.getString(app, name).isEmpty());
        }
        // Both arrays must resolve and hold at least one item, so an array that is defined but
        // empty fails.
        assertTrue(ResHelper.getStringArray(app, "xt_permissions_description_note").length > 0);
        assertTrue(ResHelper.getStringArray(app, "xt_rebate_apply_description").length > 0);
        // The loading animation is only resolved here, not loaded, so a nonzero id is enough to
        // pass.
        assertNotEquals(0, ResHelper.getAnim(app, "xt_loading_progress_anim"));
        // The anti-addiction notice is rendered with fromHtml, so its markup must survive as text.
        assertTrue(ResHelper.getString(app, "xt_string_anti_addiction_description").contains("<font"));
    }

    /**
     * Formats strings the way their callers would and checks the output. A missing placeholder, or
     * one of the wrong kind, is caught here rather than when a screen shows the text.
     */
    @Test
    public void formatStringsTakeTheirCallersArguments() {
        // The format receives an Integer 100 and must produce exactly the expected text. The
        // resource therefore needs one placeholder that accepts an integer, such as %d or %s,
        // where the number goes. A %f there would throw IllegalFormatConversionException, and any
        // change to the fixed text fails the equality.
        assertEquals("满100元可用", String.format(ResHelper.getString(app, "xt_string_full_use"), 100));
        // Here the argument is the String "5.00", so the placeholder must accept a string, such as
        // %s; %d would throw IllegalFormatConversionException. Only containment is checked, so the
        // surrounding text may change freely.
        assertTrue(String.format(ResHelper.getString(app, "xt_string_recharge_voucher"), "5.00").contains("5.00"));
        // ForgetPasswordDialog colours characters 12 to 23: the prefix must end right before the number.
        String text = ResHelper.getString(app, "xt_send_verification_code") + "138****5678"
                + ResHelper.getString(app, "xt_check_verification_code");
        // The masked number "138****5678" has 11 characters, so substring(12, 23) matches it only
        // when xt_send_verification_code is exactly 12 characters long. With an 11-character
        // prefix, the substring would start one character early, taking the prefix's last
        // character and the first ten characters of the number, and the equality would fail.
        assertEquals("138****5678", text.substring(12, 23));
    }

    /**
     * Checks that each named dialog style resolves, and that windowIsFloating is false only for
     * the style whose name marks it as full-screen.
     */
    @Test
    public void dialogStylesResolveAndFullScreenIsNotFloating() {
        // Style names keep their dotted form and are passed to ResHelper.getStyle exactly as
        // written here.
        for (String name : ("XTSDK.ThemeOverlay.AlertDialog XTSDK.ThemeOverlay.Transparent.AlertDialog "
                + "XTSDK.ThemeOverlay.Transparent.BottomSheetDialog XTSDK.ThemeOverlay.BottomSheetDialog "
                + "XTSDK.ThemeOverlay.FullScreen.AlertDialog XTSDK.ThemeOverlay.Menu").split(" ")) {
            int style = ResHelper.getStyle(app, name);
            // A 0 id means the style name did not resolve; the message names the style.
            assertNotEquals(name, 0, style);
            // Reads windowIsFloating from the style, parents included, into a one-element
            // TypedArray, so index 0 below is that attribute.
            TypedArray a = app.obtainStyledAttributes(style, new int[]{android.R.attr.windowIsFloating});
            // The expected value is false for a name containing FullScreen and true for all
            // others. The default of true applies when neither the style nor its parents set the
            // attribute, so the other styles pass without setting it.
            // XTSDK.ThemeOverlay.FullScreen.AlertDialog must set it to false, directly or through
            // a parent. Any style added later with FullScreen in its name is held to the same
            // rule.
            assertEquals(name, !name.contains("FullScreen"), a.getBoolean(0, true));
            // TypedArray objects are pooled and must be recycled after use, so each pass of the
            // loop releases its own.
            a.recycle();
        }
    }

    /**
     * Checks that the manifest declares one activity and two services under com.ixtalor.sdk.ui.
     * PackageManager throws NameNotFoundException for a component it does not know, which the
     * throws clause turns into a test error.
     */
    @Test
    public void manifestDeclaresTheComponentsStartedByClass() throws Exception {
        PackageManager pm = app.getPackageManager();
        // Package prefix ending in a dot, so sub-package and class names can be appended to it.
        String ui = "com.ixtalor.sdk.ui.";
        // getThemeResource returns the activity's own theme, or the application's theme when the
        // activity sets none, so this check fails only when neither supplies a theme.
        assertNotEquals(0, pm.getActivityInfo(new ComponentName(app, ui + "addiction.AntiAddictionAlertDialog"), 0)
                .getThemeResource());
        // Reaching the assertion already means the service is declared, since an undeclared one
        // throws first; assertNotNull also checks the returned ServiceInfo.
        assertNotNull(pm.getServiceInfo(new ComponentName(app, ui + "report.ReportTaskService"), 0));
        // The same check for the second service.
        assertNotNull(pm.getServiceInfo(new ComponentName(app, ui + "addiction.AntiAddictionTaskService"), 0));
    }
}
