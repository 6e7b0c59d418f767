package kd.epm.eb.common.enums.dimensionEnums;

/**
 * 度量数据类型
 */
public enum MetricDataTypeEnum {
    CURRENCY("1", true),
    NUMBER("2", true),
    RATIO("3", true),
    TEXT("4", false),
    DATE("5", false),
    ENUM("6", false);

    private final String index;
    private final boolean number;

    MetricDataTypeEnum(String index, boolean number) {
        this.index = index;
        this.number = number;
    }

    /**
     * Amounts, numbers and ratios are numbers; text, dates, enums and unknown types are not.
     */
    public static boolean isNumber(String index) {
        for (MetricDataTypeEnum value : values()) {
            if (value.index.equals(index)) {
                return value.number;
            }
        }
        return false;
    }
}
