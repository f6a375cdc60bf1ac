package com.welvavex.fsm.fieldmaster.service;

/**
 * One detail of a ResourceError: the field it concerns, a code and a description.
 */
public class ResourceErrorDetail {
    private String field;
    private Integer code;
    private String descr;

    @Override
    public String toString() {
        return "ResourceErrorDetail [field=" + field + ", code=" + code + ", descr=" + descr + "]";
    }
}
