package com.welvavex.oculus.core.services.common.bean;

import java.io.Serializable;

/**
 * A link of a response: its relation and its address.
 */
public class Link implements Serializable {
    private String rel;
    private String href;

    public String getRel() {
        return rel;
    }

    public String getHref() {
        return href;
    }

    @Override
    public String toString() {
        return "Link [rel=" + rel + ", href=" + href + "]";
    }
}
