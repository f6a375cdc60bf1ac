package com.welvavex.templatelibrary.templatebeans;

import java.util.ArrayList;
import java.util.List;

/**
 * What a node edits: its value type (integer, float or text), its rules and, for a spinner, its
 * options.
 */
public class Field {
    private String valueType;
    private List<Rule> rules;
    private List<FieldOption> options;

    public String getValueType() {
        return valueType != null ? valueType : "";
    }

    public List<Rule> getRules() {
        return rules != null ? rules : new ArrayList<Rule>();
    }

    public List<FieldOption> getOptions() {
        return options != null ? options : new ArrayList<FieldOption>();
    }
}
