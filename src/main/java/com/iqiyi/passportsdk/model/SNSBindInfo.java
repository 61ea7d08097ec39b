/*
 * Marker Serializable type with no fields whose fixed serialVersionUID keeps its serialized form
 * stable.
 */
package com.iqiyi.passportsdk.model;

import java.io.Serializable;

/**
 * Value type of UserInfo.mBindMap, which is written to a parcel with writeSerializable.
 */
public class SNSBindInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
