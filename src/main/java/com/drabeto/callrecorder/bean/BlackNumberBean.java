package com.drabeto.callrecorder.bean;

import java.io.Serializable;

/**
 * A number on the record-only or the ignore list; isGone and isSelect are list-screen state.
 */
public class BlackNumberBean implements Serializable {
    public String name;
    public String number;
    /**
     * sort is the name's first letter upper-cased, or "#" when there is no name.
     */
    public String sort;
    public boolean isGone;
    public boolean isSelect;
}
