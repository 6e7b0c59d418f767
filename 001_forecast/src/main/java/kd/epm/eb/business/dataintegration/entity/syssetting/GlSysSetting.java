/*
 * Mutable settings bean for general-ledger member mapping. It holds a business field key, the
 * ledger object and organization view it uses, the same three again on the reference side, and the
 * useRefField flag inherited from SysSettingInfo.
 */
package kd.epm.eb.business.dataintegration.entity.syssetting;

/**
 * 总账的成员映射设置
 */
public class GlSysSetting extends SysSettingInfo {

    /**
     * 业务字段，见 GlBizFieldType
     */
    private String bizField;
    /**
     * 核算维度类型、科目表或期间类型
     */
    private Long glObj;
    /**
     * 组织视图
     */
    private Long costView;
    /**
     * Reference-side counterparts of bizField, glObj and costView.
     */
    private String refBizField;
    private Long refGlObj;
    private Long refCostView;

    public String getBizField() {
        return bizField;
    }

    public void setBizField(String bizField) {
        this.bizField = bizField;
    }

    public Long getGlObj() {
        return glObj;
    }

    public void setGlObj(Long glObj) {
        this.glObj = glObj;
    }

    public Long getCostView() {
        return costView;
    }

    public void setCostView(Long costView) {
        this.costView = costView;
    }

    public String getRefBizField() {
        return refBizField;
    }

    public void setRefBizField(String refBizField) {
        this.refBizField = refBizField;
    }

    public Long getRefGlObj() {
        return refGlObj;
    }

    public void setRefGlObj(Long refGlObj) {
        this.refGlObj = refGlObj;
    }

    public Long getRefCostView() {
        return refCostView;
    }

    public void setRefCostView(Long refCostView) {
        this.refCostView = refCostView;
    }
}
