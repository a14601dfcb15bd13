package com.drabeto.callrecorder.bean;

/**
 * Version-check answer: ret 200 = OK, msg = newest versionCode.
 */
public class VersionBean {
    public int ret;
    /**
     * msg is a number, not text. It only holds a versionCode when ret is 200.
     */
    public int msg;
}
