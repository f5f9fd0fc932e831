/*
 * Bean describing one staff account: its id, owner, login id, name, role id, the restNPUserCreate
 * number and a default password. It can be filled through setters after the no-argument
 * constructor or all at once through the positional one.
 */
package com.miritor.system.bookend.api.model;

public class Staff {
    private String id;
    /**
     * int rather than Integer, so an unset owner reads 0 and cannot be told apart from a real 0.
     */
    private int ownerId;
    private String loginId;
    private String name;
    private String staffRoleId;
    private int restNPUserCreate;
    /**
     * An ordinary bean property with a public getter, so any serializer that walks getters emits
     * it with the rest.
     */
    private String defaultPassword;
    
    
    public String getId() {
        return id;
    }
    public int getOwnerId() {
        return ownerId;
    }
    public String getLoginId() {
        return loginId;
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
    public String getDefaultPassword() {
        return defaultPassword;
    }
    
    
    public void setId(final String id) {
        this.id = id;
    }
    public void setOwnerId(final int ownerId) {
        this.ownerId = ownerId;
    }
    public void setLoginId(final String loginId) {
        this.loginId = loginId;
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
    public void setDefaultPassword(final String defaultPassword) {
        this.defaultPassword = defaultPassword;
    }
    
    /**
     * Leaves both int fields at 0 and every String null.
     */
    public Staff() {
    }
    /**
     * Arguments are stored in the order given. id, loginId, name, staffRoleId and defaultPassword
     * are all Strings, so a misordered call still compiles.
     */
    public Staff(final String id, final int ownerId, final String loginId, final String name, final String staffRoleId, final int restNPUserCreate,
            final String defaultPassword) {
        super();
        this.id = id;
        this.ownerId = ownerId;
        this.loginId = loginId;
        this.name = name;
        this.staffRoleId = staffRoleId;
        this.restNPUserCreate = restNPUserCreate;
        this.defaultPassword = defaultPassword;
    }
    
}
