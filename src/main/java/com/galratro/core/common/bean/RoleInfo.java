/*
 * Collects a role's fields into a key-sorted map. UnionSDK.onLogReport copies that map, adds
 * game_id to it and posts it through ServiceInfo.post, which signs it.
 */
package com.galratro.core.common.bean;

import java.util.Map;
import java.util.TreeMap;

/**
 * A game role as it is reported to the SDK service; each setter names its form field.
 */
public class RoleInfo {
    /**
     * TreeMap keeps the keys in ascending order. Calling a setter again replaces that field's
     * value, and a field never set is simply absent from the post.
     */
    private final Map<String, Object> params = new TreeMap<>();

    public void setType(int type) {
        params.put("type", type);
    }

    public void setRole_id_s(String roleId) {
        params.put("role_id", roleId);
    }

    public void setServer_zone(String serverZone) {
        params.put("server_zone", serverZone);
    }

    public void setServerID(int serverId) {
        params.put("server_id", serverId);
    }

    public void setServerName(String serverName) {
        params.put("server_name", serverName);
    }

    public void setRoleLevel(int roleLevel) {
        params.put("role_level", roleLevel);
    }

    public void setRoleName(String roleName) {
        params.put("role_name", roleName);
    }

    public void setRole_cts(int roleCts) {
        params.put("role_cts", roleCts);
    }

    public void setGroupName(String groupName) {
        params.put("group_name", groupName);
    }

    public void setVipLevel(String vipLevel) {
        params.put("vip_level", vipLevel);
    }

    public void setGameCoin(String gameCoin) {
        params.put("game_coin", gameCoin);
    }

    /**
     * Hands out a fresh copy, so the game_id, ad_id, ts and sign added by the caller never land in
     * this role.
     */
    public Map<String, Object> toParams() {
        return new TreeMap<>(params);
    }
}
