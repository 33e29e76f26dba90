/*
 * Read-only holder for one face token string, set through its package-private field.
 */
package com.peldania.peldania.my.bean;

/**
 * 授信详情中的人脸认证信息（data.face）
 */
public class FaceInfoEntity {
    String faceToken;

    public String getFaceToken() {
        return faceToken;
    }
}
