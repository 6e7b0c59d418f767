/*
 * The source of a rule execution. Its single constant, FORECAST, carries the type text "forecast".
 */
package kd.epm.eb.common.rule.execute;

/**
 * 规则执行的来源
 */
public enum RuleExecuteTypeEnum {
    FORECAST("forecast");

    private final String type;

    RuleExecuteTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
