/*
 * Maps each system dimension to its number, short number and, for some, the consolidation member
 * entity; getEnumByNumber finds a constant by exact number.
 */
package kd.epm.eb.common.enums;

/**
 * 系统维度：编码、简码及合并侧（bcm）的成员实体
 */
public enum SysDimensionEnum {
    Entity("Entity", "Entity", "bcm_entitymembertree"),
    Account("Account", "Account", "bcm_accountmembertree"),
    /**
     * A null member entity means the dimension has no consolidation counterpart.
     */
    BudgetPeriod("BudgetPeriod", "BudgetPeriod", null),
    /**
     * Custom dimensions share the project member entity on the bcm side.
     */
    Project("Project", "Project", "bcm_userdefinedmembertree"),
    Metric("Metric", "Metric", null),
    DataType("DataType", "DataType", null),
    Version("Version", "Version", null),
    Year("Year", "Year", null),
    Period("Period", "Period", null),
    Currency("Currency", "Currency", "bcm_currencymembertree"),
    ChangeType("ChangeType", "ChangeType", "bcm_changetypemembertree"),
    AuditTrail("AuditTrail", "AuditTrail", "bcm_audittrialmembertree"),
    /**
     * The only constant whose short number differs from its number.
     */
    Sandbox("Sandbox", "SB", null);

    private final String number;
    private final String shortNumber;
    private final String bcmMembermodel;

    SysDimensionEnum(String number, String shortNumber, String bcmMembermodel) {
        this.number = number;
        this.shortNumber = shortNumber;
        this.bcmMembermodel = bcmMembermodel;
    }

    public String getNumber() {
        return number;
    }

    public String getShortNumber() {
        return shortNumber;
    }

    /**
     * Null for dimensions without a consolidation member entity.
     */
    public String getBcmMembermodel() {
        return bcmMembermodel;
    }

    /**
     * Linear scan by exact number; returns null when nothing matches, including for null input.
     */
    public static SysDimensionEnum getEnumByNumber(String number) {
        for (SysDimensionEnum value : values()) {
            if (value.number.equals(number)) {
                return value;
            }
        }
        return null;
    }
}
