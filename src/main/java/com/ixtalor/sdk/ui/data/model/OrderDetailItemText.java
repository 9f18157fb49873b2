/*
 * Immutable title and description pair for one line of order details, with a flag that says
 * whether a copy action is offered. The two-argument create leaves isShowCopy false, and the
 * three-argument one sets it as given.
 */
package com.ixtalor.sdk.ui.data.model;

/**
 * @Package: com.ixtalor.sdk.ui.data.model
 */
public class OrderDetailItemText {

    private final String title;
    private final String description;
    private final boolean isShowCopy;

    public OrderDetailItemText(String title, String description, boolean isShowCopy) {
        this.title = title;
        this.description = description;
        this.isShowCopy = isShowCopy;
    }

    public static OrderDetailItemText create(String title, String description) {
        return create(title, description, false);
    }

    public static OrderDetailItemText create(String title, String description, boolean isShowCopy) {
        return new OrderDetailItemText(title, description, isShowCopy);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isShowCopy() {
        return isShowCopy;
    }
}
