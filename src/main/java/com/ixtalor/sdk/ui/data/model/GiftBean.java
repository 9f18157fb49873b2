/*
 * Mutable holder for one of the user's gift packs, filled field by field through setters. Only
 * name, game_icon, key and endtime have getters, so the other values can be set but not read back
 * here.
 */
package com.ixtalor.sdk.ui.data.model;

/**
 * 我的礼包
 */
public class GiftBean {

    private int id;
    private String name;
    private String game_icon;
    private String game_name;
    /** 礼包码 */
    private String key;
    /**
     * Start and end times are stored as unparsed strings.
     */
    private String starttime;
    private String endtime;
    /**
     * game_id can only be set here, since the class has no getter for it.
     */
    private int game_id;
    private String instructions;
    private String content;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGame_icon() {
        return game_icon;
    }

    public void setGame_icon(String game_icon) {
        this.game_icon = game_icon;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
