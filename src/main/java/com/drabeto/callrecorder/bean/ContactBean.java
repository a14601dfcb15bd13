package com.drabeto.callrecorder.bean;

/**
 * A phone-book contact; contactName is "" when the number is not a contact.
 */
public class ContactBean {
    /**
     * Starts as "", so callers compare it without a null check.
     */
    public String contactName = "";
    public long contactId;
    public String contactDrawableUri;
}
