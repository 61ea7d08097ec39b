/*
 * Generic holder for a server answer and the fields that describe how the request reached the
 * server, made Parcelable so it can travel between components. Getters and setters only copy
 * values. Serialization writes every field in a fixed order, and the protected constructor reads
 * them back in that same order.
 */
package com.iqiyi.gamesdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A server answer (code, msg, data) and the HA diagnostics of the login request that fetched it.
 * It travels in Intents as the "data" extra; data is written with Parcel.writeValue, so it must
 * be a type a Parcel can hold (the launch checks put a String there).
 */
public class HttpResponseEntity<T> implements Parcelable {

    private String code;
    private String msg;
    private T data;
    private String title;
    private String isHa;
    private String dnsIp;
    private String haIp;
    private String haFailCode;

    /**
     * The no-argument constructor leaves every field null until the setters fill it.
     */
    public HttpResponseEntity() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIsHa() {
        return isHa;
    }

    public void setIsHa(String isHa) {
        this.isHa = isHa;
    }

    public String getDnsIp() {
        return dnsIp;
    }

    public void setDnsIp(String dnsIp) {
        this.dnsIp = dnsIp;
    }

    public String getHaIp() {
        return haIp;
    }

    public void setHaIp(String haIp) {
        this.haIp = haIp;
    }

    public String getHaFailCode() {
        return haFailCode;
    }

    public void setHaFailCode(String haFailCode) {
        this.haFailCode = haFailCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(msg);
        // writeValue stores a type tag with the value so readValue can rebuild it; a value whose
        // type a Parcel cannot tag makes this call throw.
        dest.writeValue(data);
        dest.writeString(title);
        dest.writeString(isHa);
        dest.writeString(dnsIp);
        dest.writeString(haIp);
        dest.writeString(haFailCode);
    }

    @SuppressWarnings("unchecked")
    protected HttpResponseEntity(Parcel in) {
        code = in.readString();
        msg = in.readString();
        // The cast is unchecked, so a data value of a different type than T is only noticed where
        // it is used.
        data = (T) in.readValue(HttpResponseEntity.class.getClassLoader());
        title = in.readString();
        isHa = in.readString();
        dnsIp = in.readString();
        haIp = in.readString();
        haFailCode = in.readString();
    }

    /**
     * CREATOR is the field Android looks up to rebuild the object; it uses the raw type, so the
     * type argument is not carried across.
     */
    public static final Creator<HttpResponseEntity> CREATOR = new Creator<HttpResponseEntity>() {
        @Override
        public HttpResponseEntity createFromParcel(Parcel source) {
            return new HttpResponseEntity(source);
        }

        @Override
        public HttpResponseEntity[] newArray(int size) {
            return new HttpResponseEntity[size];
        }
    };
}
