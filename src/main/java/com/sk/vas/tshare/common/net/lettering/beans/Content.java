/*
 * Plain data holder for a numeric code, a name and a flag.
 */
package com.sk.vas.tshare.common.net.lettering.beans;

public class Content {
    public Integer contentcode;

    public String contentname;

    public Boolean using;
}
