/*
 * Holds one general ledger account row, unchanged after construction: its id, its name, and the
 * name and number of its creating organisation. One account number can appear under several
 * creating organisations, and the organisation fields set those rows apart.
 */
package kd.epm.eb.common.pojo;

/**
 * 总账科目：同一编码可在多个创建组织下
 */
public class FiAccountObj {

    private final Long id;
    private final String name;
    private final String createOrgName;
    private final String createOrgNumber;

    public FiAccountObj(Long id, String name, String createOrgName, String createOrgNumber) {
        this.id = id;
        this.name = name;
        this.createOrgName = createOrgName;
        this.createOrgNumber = createOrgNumber;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCreateOrgName() {
        return createOrgName;
    }

    public String getCreateOrgNumber() {
        return createOrgNumber;
    }
}
