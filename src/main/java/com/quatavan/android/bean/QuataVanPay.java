package com.quatavan.android.bean;

/**
 * Payment request built through chained setters, along with the role fields from QuataVanRole. Unless
 * set, extInfo is "", productCount is "1", productDesc is "无" and currencyName is "金币". productId,
 * productName, productPrice, exchangeRate and extSign stay null. orderNum is set by QuataVanApi.onPay.
 * Prices, counts and rates are plain strings and are never parsed or checked here.
 */
public class QuataVanPay extends QuataVanRole {

    /*** 游戏订单号 */
    private String orderNum;
    /** CP透传信息 */
    private String extInfo = "";
    /** 商品ID */
    private String productId;
    /** 商品名称 */
    private String productName;
    /** 商品数量 */
    private String productCount = "1";
    /** 商品描述 */
    private String productDesc = "无";
    /*** 需支付的金额 */
    private String productPrice;
    /** 货币名称 */
    private String currencyName = "金币";
    /** 货币兑换比例 */
    private String exchangeRate;

    private String extSign;

    public String getExtSign() {
        return extSign;
    }

    /**
     * Unlike the other setters this returns void, so it cannot sit in the middle of a chain.
     */
    public void setExtSign(String extSign) {
        this.extSign = extSign;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public QuataVanPay setOrderNum(String orderNum) {
        this.orderNum = orderNum;
        return this;
    }

    public String getExtInfo() {
        return extInfo;
    }

    /**
     * 设置CP透传信息
     * @param extInfo 依据CP需求提供参数
     */
    public QuataVanPay setExtInfo(String extInfo) {
        this.extInfo = extInfo;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * 设置商品ID
     * @param productId 商品Id
     */
    public QuataVanPay setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * 设置商品名称
     * @param productName 商品名称
     */
    public QuataVanPay setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public String getProductDesc() {
        return productDesc;
    }

    /**
     * 设置商品描述
     * @param productDesc 商品描述
     */
    public QuataVanPay setProductDesc(String productDesc) {
        this.productDesc = productDesc;
        return this;
    }

    public String getProductCount() {
        return productCount;
    }

    /**
     * 设置商品数量
     * @param productCount 购买商品的数量
     */
    public QuataVanPay setProductCount(String productCount) {
        this.productCount = productCount;
        return this;
    }

    public String getProductPrice() {
        return productPrice;
    }

    /**
     * 设置商品的价格
     * @param productPrice 商品价格
     */
    public QuataVanPay setProductPrice(String productPrice) {
        this.productPrice = productPrice;
        return this;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    /**
     * 设置货币名称
     * @param currencyName 货币名称
     */
    public QuataVanPay setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
        return this;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }

    /**
     * 设置汇率比例
     * @param exchangeRate 货币兑换比例
     */
    public QuataVanPay setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
        return this;
    }

    /**
     * The role setters are overridden only to narrow the return type, so a chain begun on QuataVanPay
     * stays typed as QuataVanPay. Each cast works only if the parent setter returns this same object.
     * Otherwise it throws ClassCastException.
     */
    @Override
    public QuataVanPay setRoleId(String roleId) {
        return (QuataVanPay) super.setRoleId(roleId);
    }

    @Override
    public QuataVanPay setRoleName(String roleName) {
        return (QuataVanPay) super.setRoleName(roleName);
    }

    @Override
    public QuataVanPay setRoleLevel(String roleLevel) {
        return (QuataVanPay) super.setRoleLevel(roleLevel);
    }

    @Override
    public QuataVanPay setServerId(String serverId) {
        return (QuataVanPay) super.setServerId(serverId);
    }

    @Override
    public QuataVanPay setServerName(String serverName) {
        return (QuataVanPay) super.setServerName(serverName);
    }

    @Override
    public QuataVanPay setBalance(String balance) {
        return (QuataVanPay) super.setBalance(balance);
    }

    @Override
    public QuataVanPay setCreateTime(String createTime) {
        return (QuataVanPay) super.setCreateTime(createTime);
    }

    @Override
    public QuataVanPay setPartyId(String partyId) {
        return (QuataVanPay) super.setPartyId(partyId);
    }

    @Override
    public QuataVanPay setPartyName(String partyName) {
        return (QuataVanPay) super.setPartyName(partyName);
    }

    @Override
    public QuataVanPay setVipLevel(String vipLevel) {
        return (QuataVanPay) super.setVipLevel(vipLevel);
    }

    @Override
    public QuataVanPay setRolePower(String rolePower) {
        return (QuataVanPay) super.setRolePower(rolePower);
    }

    @Override
    public QuataVanPay setRoleEvent(Event roleEvent) {
        return (QuataVanPay) super.setRoleEvent(roleEvent);
    }

    @Override
    public QuataVanPay setReincarnation(String reincarnation) {
        return (QuataVanPay) super.setReincarnation(reincarnation);
    }

    @Override
    public QuataVanPay setProfession(String profession) {
        return (QuataVanPay) super.setProfession(profession);
    }

    @Override
    public QuataVanPay setGender(Gender gender) {
        return (QuataVanPay) super.setGender(gender);
    }
}
