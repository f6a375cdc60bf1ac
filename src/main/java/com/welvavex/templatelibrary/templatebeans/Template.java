package com.welvavex.templatelibrary.templatebeans;

import java.util.ArrayList;
import java.util.List;

/**
 * A form template as the server and the assets give it (Gson binds the JSON keys to these fields):
 * its id, name and label, template-level rules (such as "isHistory") and the nodes of the form.
 */
public class Template {
    private String id;
    private String name;
    private String label;
    private List<Rule> rules;
    private List<Node> nodes;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public List<Rule> getRules() {
        return rules != null ? rules : new ArrayList<Rule>();
    }

    public List<Node> getNodes() {
        return nodes != null ? nodes : new ArrayList<Node>();
    }
}
