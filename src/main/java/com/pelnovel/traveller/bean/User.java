/*
 * Holds a user's profile: names, phone numbers, contacts on several services, the portrait URL and
 * two Boolean guide flags. Setters exist only for the names and contact fields. The id, username,
 * portraitUrl and both guide flags can only be read here. It is Serializable, so a whole User can
 * be put into an Intent or Bundle.
 */
package com.pelnovel.traveller.bean;

import java.io.Serializable;

/**
 * A user account; inside a Guide or an Order.
 */
public class User implements Serializable {

    /**
     * The id is a boxed Long that may be null, so compare ids with equals, not ==, because boxed
     * values outside the small cached range are distinct objects.
     */
    Long id;
    String username;
    String nickName;
    String fullName;
    String phoneNumber;
    String portraitUrl;
    String backupPhone;
    String email;
    String qq;
    String weichat;
    String weibo;
    /**
     * These boxed flags may be null, meaning unset; unboxing a null one in an if statement throws
     * NullPointerException.
     */
    Boolean guideVerified;
    Boolean guideDetailSubmitted;

    public String getBackupPhone() {
        return backupPhone;
    }

    public String getEmail() {
        return email;
    }

    public String getFullName() {
        return fullName;
    }

    public Boolean getGuideDetailSubmitted() {
        return guideDetailSubmitted;
    }

    public Boolean getGuideVerified() {
        return guideVerified;
    }

    public Long getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getQq() {
        return qq;
    }

    public String getUsername() {
        return username;
    }

    public String getWeibo() {
        return weibo;
    }

    public String getWeichat() {
        return weichat;
    }

    public void setBackupPhone(String backupPhone) {
        this.backupPhone = backupPhone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setWeibo(String weibo) {
        this.weibo = weibo;
    }

    public void setWeichat(String weichat) {
        this.weichat = weichat;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }
}
