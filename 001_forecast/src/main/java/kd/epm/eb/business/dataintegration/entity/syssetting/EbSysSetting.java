/*
 * Mutable settings bean for member mapping within the budget system. It holds a dimension, a view,
 * their reference counterparts, and the useRefField flag inherited from SysSettingInfo.
 */
package kd.epm.eb.business.dataintegration.entity.syssetting;

/**
 * 预算体系的成员映射设置
 */
public class EbSysSetting extends SysSettingInfo {

    private Long dim;
    private Long view;
    /**
     * Reference-side counterparts of dim and view.
     */
    private Long refDim;
    private Long refView;

    public Long getDim() {
        return dim;
    }

    public void setDim(Long dim) {
        this.dim = dim;
    }

    public Long getView() {
        return view;
    }

    public void setView(Long view) {
        this.view = view;
    }

    public Long getRefDim() {
        return refDim;
    }

    public void setRefDim(Long refDim) {
        this.refDim = refDim;
    }

    public Long getRefView() {
        return refView;
    }

    public void setRefView(Long refView) {
        this.refView = refView;
    }
}
