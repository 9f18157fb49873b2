/*
 * Immutable holder for an int check value, a title and a description; create is a static shorthand
 * for the constructor, and the values are returned unchanged by the getters.
 */
package com.ixtalor.sdk.ui.data.model;

public class PermissionsDescription {

    private final int check;

    private final String title;

    private final String description;

    public static PermissionsDescription create(int check,String title,String description) {
        return new PermissionsDescription(check, title, description);
    }

    public PermissionsDescription(int check, String title, String description) {
        this.check = check;
        this.title = title;
        this.description = description;
    }

    public int getCheck() {
        return check;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
