/*
 * Holds every server endpoint as a public static string. Each field stays null until initUrl picks
 * one base address and writes it as that base plus a slash and a path. Request code reads these
 * fields directly, so initUrl must run before any request is built. Calling it again with another
 * base overwrites every endpoint in one pass. All endpoints always share a single base, so the
 * only way to send one endpoint elsewhere is to assign that field after initUrl.
 */
package com.ixtalor.sdk.ui.data.api;

import com.ixtalor.sdk.core.util.TextHelper;

/**
 * 服务器接口地址，每个地址为 基础地址 + "/" + 字段名，由 {@link #initUrl(String)} 生成
 */
public class HostConstants {

    /**
     * JVM 系统属性：设置后取代 Option 中的服务器地址（如本机测试服务 "http://127.0.0.1:PORT"）
     */
    private static final String HOST_PROPERTY = "xtsdk.host";

    /** 账号：注册、登录、验证码、密码 */
    public static String login;
    public static String register;
    public static String getGenerateUsername;
    public static String phoneLogin;
    public static String manySendCode;
    public static String forgetCode;
    public static String forgetPasswordNew;
    public static String setPassword;
    public static String logout;
    public static String getUserLogintimeSum;

    /** 小号 */
    public static String getSubList;
    public static String userPlayRegister;
    public static String userPlayLogin;
    public static String loginLayer;
    public static String userPlayTransfer;
    public static String userPlayDel;
    public static String userPlayCrt;
    public static String setUserPlayInfo;

    /** 账号资料、绑定手机、安全码 */
    public static String bindPhone;
    public static String changeMobileFirst;
    public static String changeMobile;
    public static String changeNickName;
    public static String changePassword;
    public static String modPaycode;
    public static String modPayPasswordNew;

    /** 实名认证、防沉迷、上报 */
    public static String newRealname_find;
    public static String userVerified;
    public static String getUserPi;
    public static String getUserIndulgeNew;
    public static String real_report;

    /** 下单与支付 */
    public static String createSpendOrderNews;
    public static String getVouchersList;
    public static String getCouponList;
    public static String checkFreePassword;
    public static String checkPayPassword;
    public static String payOrderNew;
    public static String queryOrderPayResult;
    public static String getPayList;

    /** 游戏：优惠、礼包、交易、活动、福利 */
    public static String getGameCount;
    public static String preferential;
    public static String getCoupon;
    public static String getGiftList;
    public static String getGiftCode;
    public static String getTransactionBannerDetil;
    public static String getActivityList;
    public static String getActivityContent;
    public static String getRedBall;
    public static String getWelfare;

    /** 我的礼包、优惠券、代金券 */
    public static String getMyGiftTotal;
    public static String getMyGiftList;
    public static String getMyCouponNumber;
    public static String getMyCoupon;
    public static String getMyVoucherNumber;
    public static String getMyVoucher;

    /** 订单与返利 */
    public static String getSpendOrder;
    public static String getSpendOrderDetail;
    public static String operateOrder;
    public static String getRebateApplyList;
    public static String getGameAccountRechargeAmount;
    public static String rebateApply;

    /** 客服、消息 */
    public static String basicConfig;
    public static String getQuestionType;
    public static String getQuestionList;
    public static String getQuestionContent;
    public static String subOpinion;
    public static String getFeedBackList;
    public static String getFeedBackDet;
    public static String getSysActivity;
    public static String getSysActivityDet;
    public static String getMessageList;
    public static String getMessageDet;
    public static String getNotice;

    /** 钱包 */
    public static String getWalletUserInfo;
    public static String getParkingList;
    public static String rechargeParking;
    public static String getRechargeOrderStatus;

    /** 版本更新 */
    public static String checkUpdate;

    /**
     * 生成全部接口地址
     *
     * @param baseUrl 服务器地址（无结尾 "/"），系统属性 xtsdk.host 有值时以其为准
     */
    public static void initUrl(String baseUrl) {
        // The property is read on each call. Setting it with System.setProperty before initUrl
        // redirects all endpoints, while setting it afterwards has no effect until initUrl runs
        // again.
        String host = System.getProperty(HOST_PROPERTY);
        // The override applies only when TextHelper.isNotEmpty accepts the property value, so an
        // empty value falls back to baseUrl. With the property set to H, login becomes H +
        // "/login" whatever baseUrl is.
        String base = TextHelper.isNotEmpty(host) ? host : baseUrl;
        // No slash handling is done. A base ending in "/" yields paths such as base//login, and a
        // null base with no property gives "null/login", because Java string concatenation writes
        // null as text.
        login = base + "/login";
        // Path strings are literals and are not derived from field names. Renaming a field leaves
        // its path unchanged, and a path change must be made on its own line here.
        register = base + "/register";
        getGenerateUsername = base + "/getGenerateUsername";
        phoneLogin = base + "/phoneLogin";
        manySendCode = base + "/manySendCode";
        forgetCode = base + "/forgetCode";
        forgetPasswordNew = base + "/forgetPasswordNew";
        setPassword = base + "/setPassword";
        logout = base + "/logout";
        getUserLogintimeSum = base + "/getUserLogintimeSum";
        // Each assignment reads only base, so the order of these lines does not matter and groups
        // can be rearranged freely.
        getSubList = base + "/getSubList";
        userPlayRegister = base + "/userPlayRegister";
        userPlayLogin = base + "/userPlayLogin";
        loginLayer = base + "/loginLayer";
        userPlayTransfer = base + "/userPlayTransfer";
        userPlayDel = base + "/userPlayDel";
        userPlayCrt = base + "/userPlayCrt";
        setUserPlayInfo = base + "/setUserPlayInfo";
        bindPhone = base + "/bindPhone";
        changeMobileFirst = base + "/changeMobileFirst";
        changeMobile = base + "/changeMobile";
        changeNickName = base + "/changeNickName";
        changePassword = base + "/changePassword";
        modPaycode = base + "/modPaycode";
        modPayPasswordNew = base + "/modPayPasswordNew";
        newRealname_find = base + "/newRealname_find";
        userVerified = base + "/userVerified";
        getUserPi = base + "/getUserPi";
        getUserIndulgeNew = base + "/getUserIndulgeNew";
        real_report = base + "/real_report";
        // Order and payment endpoints come from the same base as the rest. Pointing the property
        // at a test server therefore also sends payOrderNew and queryOrderPayResult there.
        createSpendOrderNews = base + "/createSpendOrderNews";
        getVouchersList = base + "/getVouchersList";
        getCouponList = base + "/getCouponList";
        checkFreePassword = base + "/checkFreePassword";
        checkPayPassword = base + "/checkPayPassword";
        payOrderNew = base + "/payOrderNew";
        queryOrderPayResult = base + "/queryOrderPayResult";
        getPayList = base + "/getPayList";
        getGameCount = base + "/getGameCount";
        preferential = base + "/preferential";
        getCoupon = base + "/getCoupon";
        getGiftList = base + "/getGiftList";
        getGiftCode = base + "/getGiftCode";
        getTransactionBannerDetil = base + "/getTransactionBannerDetil";
        getActivityList = base + "/getActivityList";
        getActivityContent = base + "/getActivityContent";
        getRedBall = base + "/getRedBall";
        getWelfare = base + "/getWelfare";
        getMyGiftTotal = base + "/getMyGiftTotal";
        getMyGiftList = base + "/getMyGiftList";
        getMyCouponNumber = base + "/getMyCouponNumber";
        getMyCoupon = base + "/getMyCoupon";
        getMyVoucherNumber = base + "/getMyVoucherNumber";
        getMyVoucher = base + "/getMyVoucher";
        getSpendOrder = base + "/getSpendOrder";
        getSpendOrderDetail = base + "/getSpendOrderDetail";
        operateOrder = base + "/operateOrder";
        getRebateApplyList = base + "/getRebateApplyList";
        getGameAccountRechargeAmount = base + "/getGameAccountRechargeAmount";
        rebateApply = base + "/rebateApply";
        // Customer service and message endpoints follow the same base-plus-path rule.
        basicConfig = base + "/basicConfig";
        getQuestionType = base + "/getQuestionType";
        getQuestionList = base + "/getQuestionList";
        getQuestionContent = base + "/getQuestionContent";
        subOpinion = base + "/subOpinion";
        getFeedBackList = base + "/getFeedBackList";
        getFeedBackDet = base + "/getFeedBackDet";
        getSysActivity = base + "/getSysActivity";
        getSysActivityDet = base + "/getSysActivityDet";
        getMessageList = base + "/getMessageList";
        getMessageDet = base + "/getMessageDet";
        getNotice = base + "/getNotice";
        getWalletUserInfo = base + "/getWalletUserInfo";
        getParkingList = base + "/getParkingList";
        rechargeParking = base + "/rechargeParking";
        getRechargeOrderStatus = base + "/getRechargeOrderStatus";
        // checkUpdate is assigned last. A field added to this class needs its own line in initUrl,
        // or it stays null.
        checkUpdate = base + "/checkUpdate";
    }
}
