/*
 * Holds one purchase order as strings. It adds product, price and currency fields to the inherited
 * role fields, so a single object carries both to the channel's payment step and comes back
 * unchanged in onPayFinished.
 */
package com.weltania.android.bean;

/**
 * An order from the game, with the role fields of WeltaNiaRole. productPrice is in cents (a numeric
 * string). Unless set, productCount is "1", productDesc is "无" and currencyName is "金币".
 */
public class WeltaNiaPay extends WeltaNiaRole {

    /** 游戏订单号 */
    private String orderNum;
    /** 商品ID */
    private String productId;
    /** 商品名称 */
    private String productName;
    /** 商品描述 */
    private String productDesc = "无";
    /** 商品数量 */
    private String productCount = "1";
    /** 需支付的金额(分) */
    private String productPrice;
    /** 货币名称 */
    private String currencyName = "金币";
    /** 货币兑换比例 */
    private String exchangeRate;

    public String getOrderNum() {
        return orderNum;
    }

    /**
     * Pay setters return WeltaNiaPay, but the inherited role setters return WeltaNiaRole. A chain
     * must therefore set pay fields before any role field: new
     * WeltaNiaPay().setOrderNum(a).setRoleId(b) compiles, while setRoleId(b).setOrderNum(a) does
     * not. A chain ending in a role setter yields a WeltaNiaRole, which needs a cast or a separate
     * variable to be used as a WeltaNiaPay.
     */
    public WeltaNiaPay setOrderNum(String orderNum) {
        this.orderNum = orderNum;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public WeltaNiaPay setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getProductName() {
        return productName;
    }

    public WeltaNiaPay setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public WeltaNiaPay setProductDesc(String productDesc) {
        this.productDesc = productDesc;
        return this;
    }

    public String getProductCount() {
        return productCount;
    }

    public WeltaNiaPay setProductCount(String productCount) {
        this.productCount = productCount;
        return this;
    }

    public String getProductPrice() {
        return productPrice;
    }

    /**
     * Stored exactly as given, with no check on the format. Because the value is in cents, a price
     * of 6.00 is passed as "600", and a null price stays null.
     */
    public WeltaNiaPay setProductPrice(String productPrice) {
        this.productPrice = productPrice;
        return this;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public WeltaNiaPay setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
        return this;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }

    public WeltaNiaPay setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
        return this;
    }
}
