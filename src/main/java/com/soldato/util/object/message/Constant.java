/*
 * Holds shared message constants: the createdAt, updatedAt and objectId field names, and a page
 * size of 10 items.
 */
package com.soldato.util.object.message;

/**
 * Soldato Message 常量表
 *
 * Name:Constant
 */
public class Constant {
    // 创建和更新时间
    public static final String UPDATED_AT = "updatedAt";
    public static final String CREATED_AT = "createdAt";
    public static final String OBJECT_ID = "objectId";

    /**
     * 分页大小
     */
    public static final int PAGE_SIZE = 10;
}
