/*
 * Mutable settings bean for member mapping from the bcm system. It holds a model, a dimension and
 * an organization view, a reference dimension given both by id and by number, a reference view,
 * and the useRefField flag inherited from SysSettingInfo.
 */
package kd.epm.eb.business.dataintegration.entity.syssetting;

/**
 * 合并系统（bcm）的成员映射设置
 */
public class BcmSysSetting extends SysSettingInfo {

    /**
     * bcm 体系
     */
    private Long model;
    private Long dim;
    /**
     * 组织视图，仅组织维度
     */
    private Long view;
    /**
     * Reference-side counterparts of dim and view; refDimNum carries that dimension's number
     * alongside its id.
     */
    private Long refDim;
    private String refDimNum;
    private Long refView;

    public Long getModel() {
        return model;
    }

    public void setModel(Long model) {
        this.model = model;
    }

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

    public String getRefDimNum() {
        return refDimNum;
    }

    public void setRefDimNum(String refDimNum) {
        this.refDimNum = refDimNum;
    }

    public Long getRefView() {
        return refView;
    }

    public void setRefView(Long refView) {
        this.refView = refView;
    }
}
