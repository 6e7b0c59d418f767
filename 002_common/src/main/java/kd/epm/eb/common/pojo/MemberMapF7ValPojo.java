/*
 * A mutable bean for a member picked from an F7 list: id, number, name and a leaf flag, which is
 * false until set. IntegrationSysFormBasePlugin fills it from the selected row. Subclasses may
 * adjust it before it is written to the cell and sent to the control.
 */
package kd.epm.eb.common.pojo;

/**
 * 成员映射中 F7 选择回填的成员
 */
public class MemberMapF7ValPojo {

    private Long id;
    private String number;
    private String name;
    private boolean leaf;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }
}
