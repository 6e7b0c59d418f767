/*
 * Shared forecasting constants: a status enum whose states map to string codes "0" to "4", plus
 * default unit, unit setting and prediction column prefix strings.
 */
package kd.epm.eb.business.forecast;

/**
 * @project ForecastConstants 常量定义类
 */
public interface ForecastConstants {

    enum Status {
        INIT("0"),
        DOING("1"),
        LINING("2"),
        SUCCESS("3"),
        FAIL("4");

        /**
         * Each state's string code, returned unchanged by getValue.
         */
        String value;

        Status(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 默认单位常量
     */
    String DEFAULT_UNIT = "_Default_Unit";

    String DATA_UNIT = "dataunit";

    String UNIT_SETTING = "unitSetting";

    /**
     * 预测列名前缀
     */
    String PRED_COL_PREFIX = "A";
}
