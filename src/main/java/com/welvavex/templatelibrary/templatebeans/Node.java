package com.welvavex.templatelibrary.templatebeans;

import java.util.ArrayList;
import java.util.List;

/**
 * One form element: key (its key in the saved values), label, type (text, spinner, date, time,
 * barcode, checkin or group), the field it edits and, for a group, its children.
 */
public class Node {
    private String key;
    private String label;
    private String type;
    private Field field;
    private List<Node> children;

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type != null ? type : "";
    }

    public Field getField() {
        return field != null ? field : new Field();
    }

    public List<Node> getChildren() {
        return children != null ? children : new ArrayList<Node>();
    }
}
