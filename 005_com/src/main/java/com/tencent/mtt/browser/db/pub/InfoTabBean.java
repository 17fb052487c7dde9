/*
 * Plain holder for one InfoTable row, with public fields set in field order by a single
 * constructor.
 */
package com.tencent.mtt.browser.db.pub;

/**
 * One row of the "InfoTable" table (see InfoTabBeanDao).
 */
public class InfoTabBean {
    /**
     * ID is the only numeric field that can be null.
     */
    public Integer ID;
    public int BID;
    public String CID;
    public String NAME;
    public String URL;
    public String QB;
    public String DIRECT_URL;
    public boolean RED_DOT;
    public boolean SELECTED;
    public boolean LOCKED;
    public boolean TAG;
    public boolean FORCE_POS;
    public int POSITION;

    /**
     * Parameters follow the field order, and five booleans sit side by side, so swapping two of
     * them compiles without any warning.
     */
    public InfoTabBean(Integer ID, int BID, String CID, String NAME, String URL, String QB, String DIRECT_URL, boolean RED_DOT, boolean SELECTED, boolean LOCKED, boolean TAG, boolean FORCE_POS, int POSITION) {
        this.ID = ID;
        this.BID = BID;
        this.CID = CID;
        this.NAME = NAME;
        this.URL = URL;
        this.QB = QB;
        this.DIRECT_URL = DIRECT_URL;
        this.RED_DOT = RED_DOT;
        this.SELECTED = SELECTED;
        this.LOCKED = LOCKED;
        this.TAG = TAG;
        this.FORCE_POS = FORCE_POS;
        this.POSITION = POSITION;
    }
}
