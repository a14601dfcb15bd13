package com.drabeto.callrecorder.bean;

import java.io.Serializable;

/**
 * One recorded call. recordType: 1 incoming, 0 outgoing. cloudType: 0 local, 1 saved to the cloud,
 * 3 uploading (in memory only). Two beans with the same sessionId are the same record.
 */
public class RecordBean implements Serializable {
    public String sessionId;
    public String phoneNumber;
    public String contactName = "";
    public long contactId;
    public String contactDrawableUri;
    public long recordTime;
    public long recordInterval;
    public int recordType;
    public int isFeatured;
    public int cloudType;
    public String notes;
    /**
     * Multi-select screen state only. It plays no part in equality.
     */
    public boolean isSelected;

    @Override
    public boolean equals(Object o) {
        // A bean without a sessionId equals nothing, not even itself, so list contains and remove
        // never find it.
        return o instanceof RecordBean && sessionId != null && sessionId.equals(((RecordBean) o).sessionId);
    }

    @Override
    public int hashCode() {
        return sessionId == null ? 0 : sessionId.hashCode();
    }
}
