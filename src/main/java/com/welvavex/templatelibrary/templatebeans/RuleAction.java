package com.welvavex.templatelibrary.templatebeans;

import java.util.ArrayList;
import java.util.List;

/**
 * An evaluation or operation of a rule: its type (FormActivity.EVALUATION_TYPE or
 * OPERATION_EVALUATION_TYPE), the task it refers to, an expression task and its parameters.
 */
public class RuleAction {
    private String type;
    private String taskRef;
    private String task;
    private List<RuleActionParameter> parameters;

    public String getType() {
        return type;
    }

    public String getTaskRef() {
        return taskRef;
    }

    public String getTask() {
        return task;
    }

    public List<RuleActionParameter> getParameters() {
        return parameters != null ? parameters : new ArrayList<RuleActionParameter>();
    }
}
