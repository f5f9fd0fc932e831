package com.miritor.system.controller.model.request;

import java.util.List;

import javax.validation.constraints.NotEmpty;

/**
 * OrdinalNumberRequest model class.
 */
public class OrdinalNumberRequest {
    /**
     * Primitive and unbounded, so an omitted type reads as 0.
     */
    private int type;
    @NotEmpty(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private List<OrdinalNumber> ordinalNumbers;

    /**
     * Get type.
     *
     * @return
     */
    public int getType() {
        return type;
    }

    /**
     * Get ordinal numbers.
     *
     * @return
     */
    public List<OrdinalNumber> getOrdinalNumbers() {
        return ordinalNumbers;
    }

    /**
     * Set type.
     *
     * @param type
     */
    public void setType(final int type) {
        this.type = type;
    }

    /**
     * Set ordinal numbers.
     *
     * @param ordinalNumbers
     */
    public void setOrdinalNumbers(final List<OrdinalNumber> ordinalNumbers) {
        this.ordinalNumbers = ordinalNumbers;
    }

    public OrdinalNumberRequest() {
    }

    /**
     * Constructor
     *
     * @param type
     * @param ordinalNumbers
     */
    public OrdinalNumberRequest(final int type, final List<OrdinalNumber> ordinalNumbers) {
        this.type = type;
        // The caller's list is stored as given, so later changes to it show up here.
        this.ordinalNumbers = ordinalNumbers;
    }
}
