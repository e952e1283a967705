/*
 * Mutable holder for one purchase that the game fills and passes to a plugin's pay. Every field is
 * a String that stays null until it is set, and no setter checks its value.
 */
package com.zenteno.sdk.union.api;

public class PayInfo {
    /**
     * In the tests this holds JSON text such as {"attach":"A1","money":"600"}, which gives the buy
     * order id A1 and amount 600. The tests expect "" to fail with "server pay data is null", and
     * a non-numeric money value to fail with a NumberFormatException's message.
     */
    private String serverPayData;
    private String productName;
    private String productId;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;

    public String getServerPayData() {
        return serverPayData;
    }

    public void setServerPayData(String serverPayData) {
        this.serverPayData = serverPayData;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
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

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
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
}
