package com.peldania.peldania.entity;

/**
 * 登录用户信息（UserManager 以 Gson 存取，字段同登录接口返回的 data）
 */
public class UserEntity {
    /**
     * Has no accessors, so Gson fills fields by name and the names must match the JSON keys.
     */
    private int userId;
    private String mobile;
    private String token;
}
