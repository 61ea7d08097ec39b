package com.iqiyi.gamesdk.entity;

import java.io.Serializable;

/**
 * @ClassName: BaseEntity
 * @Description: 实体bean 基类
 */
public class BaseEntity implements Serializable {
}
