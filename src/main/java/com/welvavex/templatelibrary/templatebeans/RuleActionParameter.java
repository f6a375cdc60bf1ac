package com.welvavex.templatelibrary.templatebeans;

/**
 * A labelled parameter of a rule action, with its value and a description (the message of a
 * threshold, the operator characters of an expression).
 */
public class RuleActionParameter {
    private String label;
    private String value;
    private String description;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }
}
