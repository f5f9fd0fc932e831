package com.miritor.system.controller.model.request;

/**
 * OrdinalNumber model class.
 * Mapping with the data inside the relevant component.
 * This model use inside a component : OrdinalNumberRequest
 */
public class OrdinalNumber {
    /**
     * Primitives, so an entry that omits id or ordinalNumber reads as 0. That cannot be told apart
     * from a real zero.
     */
    private long id;

    private int ordinalNumber;

    /**
     * getId.
     *
     * @return
     */
    public long getId() {
        return id;
    }

    /**
     * getOrdinalNumber.
     *
     * @return
     */
    public int getOrdinalNumber() {
        return ordinalNumber;
    }

    /**
     * setId.
     *
     * @param id
     */
    public void setId(final long id) {
        this.id = id;
    }

    /**
     * setOrdinalNumber.
     *
     * @param ordinalNumber
     */
    public void setOrdinalNumber(final int ordinalNumber) {
        this.ordinalNumber = ordinalNumber;
    }

    public OrdinalNumber() {
    }

    /**
     * Constructor
     *
     * @param id
     * @param ordinalNumber
     */
    public OrdinalNumber(final long id, final int ordinalNumber) {
        // No range or duplicate check is made here, so negative or repeated ordinal numbers are
        // kept.
        this.id = id;
        this.ordinalNumber = ordinalNumber;
    }
}
