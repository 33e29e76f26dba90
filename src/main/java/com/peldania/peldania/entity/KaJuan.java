/*
 * Coupon record with an id, type and title. It is Serializable, so it can travel in an Intent or
 * Bundle.
 */
package com.peldania.peldania.entity;

import java.io.Serializable;

/**
 * 描述：卡券（kajuan 的 data 列表项）
 **/
public class KaJuan implements Serializable {
    private String id;
    private String type;  //1=还款券，2=免息券
    private String title;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
