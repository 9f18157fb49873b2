/*
 * Holds one recharge order's detail: plain order fields plus two nested lists, one of goods and
 * one of payment log entries. Every value is put in through setters by whatever parses the detail
 * response; the class itself does no parsing or checking. Money amounts and times stay as the
 * strings they arrive as.
 */
package com.ixtalor.sdk.ui.data.model;

import java.util.List;

/**
 * 充值订单详情（data.orderInfo），由详情页解析填充
 */
public class OrderInfoBean {

    private String ordernumber;
    private String game_name;
    /**
     * Kept as text, so any comparison or sum needs parsing first; nothing here checks its format.
     */
    private String orderamount;
    /** 0 待支付，1 交易成功，2 交易失败，4 交易关闭 */
    private int status;
    private String createtime;
    private String payamount;
    private String nickname;
    /**
     * Both lists stay null until their setters run, so readers must handle null as well as an
     * empty list.
     */
    private List<OrderGoodsBean> order_goods;
    private List<OrderPayLogsBean> order_pay_logs;

    public String getOrdernumber() {
        return ordernumber;
    }

    public void setOrdernumber(String ordernumber) {
        this.ordernumber = ordernumber;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getOrderamount() {
        return orderamount;
    }

    public void setOrderamount(String orderamount) {
        this.orderamount = orderamount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getPayamount() {
        return payamount;
    }

    public void setPayamount(String payamount) {
        this.payamount = payamount;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public List<OrderGoodsBean> getOrder_goods() {
        return order_goods;
    }

    /**
     * Stores the given list itself, so later changes to that list show through getOrder_goods.
     */
    public void setOrder_goods(List<OrderGoodsBean> order_goods) {
        this.order_goods = order_goods;
    }

    public List<OrderPayLogsBean> getOrder_pay_logs() {
        return order_pay_logs;
    }

    public void setOrder_pay_logs(List<OrderPayLogsBean> order_pay_logs) {
        this.order_pay_logs = order_pay_logs;
    }

    /**
     * 订单商品
     */
    public static class OrderGoodsBean {
        private String name;
        private String details;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDetails(String details) {
            this.details = details;
        }
    }

    /**
     * 订单支付记录，status 为 1 表示支付成功
     */
    public static class OrderPayLogsBean {
        private String paycodename;
        /**
         * Text like the order amounts, not a number.
         */
        private String amount;
        private String paynumber;
        /**
         * Defaults to 0 when never set, which is not the success value 1, so an unset log never
         * counts as paid.
         */
        private int status;
        private String createtime;

        public String getPaycodename() {
            return paycodename;
        }

        public void setPaycodename(String paycodename) {
            this.paycodename = paycodename;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setPaynumber(String paynumber) {
            this.paynumber = paynumber;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }
    }
}
