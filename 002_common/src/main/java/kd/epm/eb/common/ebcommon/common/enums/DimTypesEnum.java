/*
 * Lists the consolidation-side system dimension numbers; include tells whether a number is one of
 * them.
 */
package kd.epm.eb.common.ebcommon.common.enums;

/**
 * 合并侧（bcm）的系统维度
 */
public enum DimTypesEnum {
    ENTITY("Entity"),
    ACCOUNT("Account"),
    YEAR("Year"),
    PERIOD("Period"),
    INTERCOMPANY("InternalCompany"),
    AUDITTRIAL("AuditTrail"),
    CURRENCY("Currency"),
    CHANGETYPE("ChangeType"),
    SCENARIO("Scenario"),
    PROCESS("Process"),
    MULTIGAAP("MultiGAAP"),
    DATASORT("DataSort"),
    MYCOMPANY("MyCompany");

    private final String number;

    DimTypesEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Exact, case-sensitive match on number: "Year" gives true, "BudgetPeriod" false, and null
     * false.
     */
    public static boolean include(String number) {
        for (DimTypesEnum value : values()) {
            if (value.number.equals(number)) {
                return true;
            }
        }
        return false;
    }
}
