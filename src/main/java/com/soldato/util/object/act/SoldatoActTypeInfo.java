/*
 * Gson model of one activity type, with a boxed id and a name read through getters.
 */
package com.soldato.util.object.act;

import com.google.gson.annotations.SerializedName;

/**
 * 活动类型，类型列表接口返回的数组元素
 */
public class SoldatoActTypeInfo {
    @SerializedName("id")
    private Integer id;

    @SerializedName("name")
    private String name;

    /**
     * The int is boxed into the Integer field, so a built entry always has an id, while a parsed
     * one may have a null id.
     */
    public SoldatoActTypeInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
