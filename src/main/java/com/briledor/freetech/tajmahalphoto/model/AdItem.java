package com.briledor.freetech.tajmahalphoto.model;

/**
 * One promoted app as the ad-settings server lists it and AdDatabase stores it.
 */
public final class AdItem {
    /**
     * These are plain public fields with no constructor, and any of them may be set separately.
     */
    public String name;
    public String packageName;
    public String icon;
}
