package com.welvavex.templatelibrary.formcontrols;

import android.content.Context;
import android.widget.LinearLayout;

import com.welvavex.templatelibrary.templatebeans.Node;

/**
 * Base of the form controls: a vertical layout the control fills, the node it shows and the value
 * it holds. getValue and setValue stay package-private, as the controls declare them.
 */
public abstract class FormWidget {
    protected LinearLayout _layout;
    protected FormWidget resultWidget;
    protected FormActivity.FormWidgetToggleHandler _handler;
    protected Node node;

    public FormWidget(Context context, Node node) {
        this.node = node;
        _layout = new LinearLayout(context);
        _layout.setOrientation(LinearLayout.VERTICAL);
        _layout.setLayoutParams(FormActivity.defaultLayoutParams);
    }

    /**
     * The node's label, or its key when it has none.
     */
    public String getDisplayText() {
        return node.getLabel() != null ? node.getLabel() : node.getKey();
    }

    abstract String getValue();

    abstract void setValue(String value);

    /**
     * Null when the value passes the field's rules, else the message to show.
     */
    public abstract String validate();

    public abstract void focus();

    public void setToggleHandler(FormActivity.FormWidgetToggleHandler handler) {
        _handler = handler;
    }

    /**
     * Lets a computed field (sum, expression) recompute when one of its sources changes.
     */
    public void onResultHandler(FormWidget widget) {
        if (widget != null) {
            widget.validate();
        }
    }
}
