/*
 * Mutable holder for a role that the game reports to a plugin through onReportRoleInfo, and that
 * it may also pass to exit. No setter checks its value.
 */
package com.zenteno.sdk.union.api;

public class RoleInfo {
    /**
     * A plain int that is 0 until it is set, unlike the String fields, which start as null.
     */
    private int type;
    private String roleId;
    /**
     * The tests expect an unset (null) serverId to be cached by the plugin as "".
     */
    private String serverId;
    private String serverName;
    private String roleName;
    private String roleLevel;
    private String rolePower;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRolePower() {
        return rolePower;
    }

    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }
}
