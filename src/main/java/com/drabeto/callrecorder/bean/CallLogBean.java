package com.drabeto.callrecorder.bean;

import java.io.Serializable;

/**
 * Missed calls from one number: the latest call time and how many.
 */
public class CallLogBean implements Serializable {
    public String number;
    public String contactName;
    public long calltime;
    /**
     * count covers every missed call grouped under this number.
     */
    public int count;
}
