/*
 * Plain holder of public string fields that a reply parser fills; no field is checked or given a
 * default here.
 */
package com.iqiyi.passportsdk.model;

/**
 * Reply of the bind-type query: code and msg, and the guid texts and bind type when code is
 * "A00000".
 */
public class UserBindInfo {
    public String mCode;
    public String mMsg;
    public String privilege_content;
    public String choose_content;
    public String accept_notice;
    public String bind_type;
}
