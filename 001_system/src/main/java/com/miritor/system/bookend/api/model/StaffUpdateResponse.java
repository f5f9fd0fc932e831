/*
 * Bean with the staff fields id, ownerId, name, staffRoleId and restNPUserCreate. Compared with
 * Staff, it has no loginId and no defaultPassword, so nothing carried in this type can expose
 * those two. It is built either with setters or through the five-argument constructor.
 */
package com.miritor.system.bookend.api.model;

public class StaffUpdateResponse {
    private String id;
    /**
     * Primitive ints, so this field and restNPUserCreate default to 0 when never set.
     */
    private int ownerId;
    private String name;
    private String staffRoleId;
    private int restNPUserCreate;


    public String getId() {
        return id;
    }


    public int getOwnerId() {
        return ownerId;
    }


    public String getName() {
        return name;
    }


    public String getStaffRoleId() {
        return staffRoleId;
    }


    public int getRestNPUserCreate() {
        return restNPUserCreate;
    }


    public void setId(final String id) {
        this.id = id;
    }


    public void setOwnerId(final int ownerId) {
        this.ownerId = ownerId;
    }


    public void setName(final String name) {
        this.name = name;
    }


    public void setStaffRoleId(final String staffRoleId) {
        this.staffRoleId = staffRoleId;
    }


    public void setRestNPUserCreate(final int restNPUserCreate) {
        this.restNPUserCreate = restNPUserCreate;
    }


    /**
     * Leaves both ints at 0 and all Strings null until the setters run.
     */
    public StaffUpdateResponse() {
    }


    /**
     * Order is id, ownerId, name, staffRoleId, restNPUserCreate, which differs from Staff's
     * constructor because loginId is absent.
     */
    public StaffUpdateResponse(final String id, final int ownerId, final String name, final String staffRoleId, final int restNPUserCreate) {
        super();
        this.id = id;
        this.ownerId = ownerId;
        this.name = name;
        this.staffRoleId = staffRoleId;
        this.restNPUserCreate = restNPUserCreate;
    }

}
