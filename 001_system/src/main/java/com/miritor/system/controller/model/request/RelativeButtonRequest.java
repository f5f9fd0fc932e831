package com.miritor.system.controller.model.request;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

/**
 * RelativeButtonRequest model class.
 */
public class RelativeButtonRequest {
    /**
     * buttonId and actionType are primitives without bounds. Omitted values read as 0 and
     * negatives pass.
     */
    private long buttonId;

    private int actionType;

    /**
     * Size ignores null, so a missing label reports only the blank message. A 65-character label
     * reports only the length message.
     */
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String label;

    /**
     * Get button id.
     *
     * @return
     */
    public long getButtonId() {
        return buttonId;
    }

    /**
     * Get action type.
     *
     * @return
     */
    public int getActionType() {
        return actionType;
    }

    /**
     * Get label.
     *
     * @return
     */
    public String getLabel() {
        return label;
    }

    /**
     * Set button id.
     *
     * @param buttonId
     */
    public void setButtonId(final long buttonId) {
        this.buttonId = buttonId;
    }

    /**
     * Set action type.
     *
     * @param actionType
     */
    public void setActionType(final int actionType) {
        this.actionType = actionType;
    }

    /**
     * Set label.
     *
     * @param label
     */
    public void setLabel(final String label) {
        this.label = label;
    }

    public RelativeButtonRequest() {
    }

    /**
     * Constructor
     *
     * @param buttonId
     * @param actionType
     * @param label
     */
    public RelativeButtonRequest(final long buttonId, final int actionType, final String label) {
        this.buttonId = buttonId;
        this.actionType = actionType;
        this.label = label;
    }
}
