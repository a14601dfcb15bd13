package com.drabeto.callrecorder.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The records kept on the sync server for one account (CloudName = the Google account email).
 * A reply without a record list reads as an empty one.
 */
public class CloudBean {
    public String CloudName;
    /**
     * Starts empty, so a reply without a list leaves it empty, never null.
     */
    public List<RecordBean> recordBeanList = new ArrayList<>();
}
