/*
 * Maps a general-ledger business field key to the entity its values come from. getTypeByFieldKey
 * scans the constants and returns null for an unknown key.
 */
package kd.epm.eb.business.dataintegration.entity;

/**
 * 总账业务字段类型：字段标识及其取值的实体
 */
public enum GlBizFieldType {
    /**
     * 核算维度：取值实体由核算维度类型决定
     */
    DIMENSION("assgrp", null),
    ORG("org", "bos_org_structure"),
    ACCOUNT("account", "bd_accountview"),
    PERIOD("period", "bd_period");

    private final String fieldKey;
    private final String fieldFormKey;

    GlBizFieldType(String fieldKey, String fieldFormKey) {
        this.fieldKey = fieldKey;
        this.fieldFormKey = fieldFormKey;
    }

    public String getFieldFormKey() {
        return fieldFormKey;
    }

    public static GlBizFieldType getTypeByFieldKey(String fieldKey) {
        for (GlBizFieldType value : values()) {
            // Every constant's fieldKey is non-null, so equals is called on it, and a null
            // argument simply finds no match.
            if (value.fieldKey.equals(fieldKey)) {
                return value;
            }
        }
        return null;
    }
}
