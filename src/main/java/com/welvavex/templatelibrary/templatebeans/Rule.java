package com.welvavex.templatelibrary.templatebeans;

import java.util.ArrayList;
import java.util.List;

/**
 * A rule of a field or template: the evaluation it runs, the operations run with it and the message
 * shown when it fails.
 */
public class Rule {
    private RuleAction evaluation;
    private List<RuleAction> operations;
    private String errorMessage;

    public RuleAction getEvaluation() {
        return evaluation;
    }

    public List<RuleAction> getOperations() {
        return operations != null ? operations : new ArrayList<RuleAction>();
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
