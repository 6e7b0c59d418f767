/*
 * Abstract base of the member-mapping settings beans; it holds only the useRefField flag, which
 * defaults to false.
 */
package kd.epm.eb.business.dataintegration.entity.syssetting;

/**
 * 成员映射的系统设置
 */
public abstract class SysSettingInfo {

    /**
     * 是否使用辅助维度（副字段）
     */
    private boolean useRefField;

    public boolean isUseRefField() {
        return useRefField;
    }

    public void setUseRefField(boolean useRefField) {
        this.useRefField = useRefField;
    }
}
