/*
 * Mutable holder for one customer-service contact, filled through setters. name and type have no
 * getters here, so only title and value can be read back.
 */
package com.ixtalor.sdk.ui.data.model;

/**
 * 客服联系方式（QQ、微信及其图标地址）
 */
public class CustomerMethodBean {

    private String name;
    private String title;
    private String type;
    /** QQ号、微信号或图标地址 */
    private String value;

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
