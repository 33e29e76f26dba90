/*
 * Holds three sections of one detail record, face, base and contact info, as plain fields with
 * getters and setters; each stays null until it is set.
 */
package com.peldania.peldania.my.bean;

public class AutoDetailEntity {
    FaceInfoEntity face;
    BaseInfoEntity base;
    ContactInfoEntity contact;

    public FaceInfoEntity getFace() {
        return face;
    }

    public void setFace(FaceInfoEntity face) {
        this.face = face;
    }

    public BaseInfoEntity getBase() {
        return base;
    }

    public void setBase(BaseInfoEntity base) {
        this.base = base;
    }

    public ContactInfoEntity getContact() {
        return contact;
    }

    public void setContact(ContactInfoEntity contact) {
        this.contact = contact;
    }
}
