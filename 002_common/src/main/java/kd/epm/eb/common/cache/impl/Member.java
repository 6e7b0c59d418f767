package kd.epm.eb.common.cache.impl;

/**
 * 维度成员
 */
public class Member extends BaseCache {

    /**
     * A member is a leaf when no member of its tree has it as parent.
     */
    private final boolean leaf;

    /**
     * 度量的数据类型，见 MetricDataTypeEnum
     */
    private final String dataType;

    public Member(Long id, String number, String name, boolean leaf, String dataType) {
        super(id, number, name);
        this.leaf = leaf;
        this.dataType = dataType;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public String getDataType() {
        return dataType;
    }
}
