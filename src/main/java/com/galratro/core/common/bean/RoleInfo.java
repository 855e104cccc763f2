/*
 * Role details the game reports through logReport, which keeps the object and stores it as JSON.
 * There are only setters, so the snake_case field names become the keys when Gson serializes it.
 */
package com.galratro.core.common.bean;

/**
 * 游戏上报的角色信息
 */
public class RoleInfo {
    private String role_id;
    private String role_name;
    private String role_level;
    private String server_id;
    private String server_name;

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public void setRole_level(String role_level) {
        this.role_level = role_level;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }
}
