/*
 * Plain holder for one tshareState row as read by DBHelper.getItem; the constructor fills its
 * public fields in table column order.
 */
package com.sk.vas.tshare.db.provider;

public class ItemRow {

    public String mdn;
	public int mode;
    public int srno;
	public int state;
	public int onenumber;
    public long time;

    public ItemRow(String mdn, final int mode, int srno, int state, final int onenumber, long time) {
        this.mdn = mdn;
	    this.mode = mode;
        this.srno = srno;
	    this.state = state;
	    this.onenumber = onenumber;
        this.time = time;
    }
}
