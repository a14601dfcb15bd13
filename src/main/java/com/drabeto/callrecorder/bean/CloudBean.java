package com.drabeto.callrecorder.bean;

import java.util.List;

/**
 * The records kept on the sync server for one account (CloudName = the Google account email).
 */
public class CloudBean {
    public String CloudName;
    public List<RecordBean> recordBeanList;
}
