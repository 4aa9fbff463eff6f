/*
 * Maps the logged-in account onto the User table with xUtils annotations. Its columns mirror
 * Person's account fields plus the messages and collected counts. The app fills it through the
 * setters and stores a single row. PuzzleUtils reads the first stored row to answer membership
 * questions.
 */
package com.zenvenor.thirteen.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The logged-in account, kept in the app's database (one row).
 */
@Table(name = "User")
public class User {
    /**
     * With autoGen=false the database never generates this key. It is the server's account id, so
     * setId must be called before the row is saved.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private String id;
    @Column(name = "phone")
    private String phone;
    @Column(name = "nikename")
    private String nikename;
    @Column(name = "headImg")
    private String headImg;
    @Column(name = "account")
    private int account;
    /**
     * PuzzleUtils reads this flag in isMember and reads memberDay > 0 in findMemberDay, each from
     * the first stored row. A missing row gives false for both.
     */
    @Column(name = "isMember")
    private boolean isMember;
    @Column(name = "memberDay")
    private int memberDay;
    @Column(name = "qqOpenId")
    private String qqOpenId;
    @Column(name = "wxOpenId")
    private String wxOpenId;
    /**
     * messages and collected come from the reply's data object and not from its user object, so
     * they are set apart from the account fields.
     */
    @Column(name = "messages")
    private int messages;
    @Column(name = "collected")
    private int collected;

    public void setId(String id) {
        this.id = id;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setNikename(String nikename) {
        this.nikename = nikename;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setAccount(int account) {
        this.account = account;
    }

    public void setIsMember(boolean isMember) {
        this.isMember = isMember;
    }

    public void setMemberDay(int memberDay) {
        this.memberDay = memberDay;
    }

    public void setQqOpenId(String qqOpenId) {
        this.qqOpenId = qqOpenId;
    }

    public void setWxOpenId(String wxOpenId) {
        this.wxOpenId = wxOpenId;
    }

    public void setMessages(int messages) {
        this.messages = messages;
    }

    public void setCollected(int collected) {
        this.collected = collected;
    }

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getNikename() {
        return nikename;
    }

    public String getHeadImg() {
        return headImg;
    }

    public int getAccount() {
        return account;
    }

    /**
     * Named getIsMember, not isIsMember as in Person's UserBean.
     */
    public boolean getIsMember() {
        return isMember;
    }

    public int getMemberDay() {
        return memberDay;
    }

    public String getQqOpenId() {
        return qqOpenId;
    }

    public String getWxOpenId() {
        return wxOpenId;
    }

    public int getMessages() {
        return messages;
    }
}
