package com.welvavex.templatelibrary.templatebeans;

/**
 * One spinner option: the label shown and the value it stands for.
 */
public class FieldOption {
    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
