package kd.epm.eb.common.utils;

import java.math.BigDecimal;

/**
 * 度量工具类
 */
public class MetricUtils {

    /**
     * "unitN" gives 10 to the N, e.g. "unit3" gives 1000.
     */
    public static BigDecimal unitStr2BigDecimal(String unitStr) {
        return BigDecimal.TEN.pow(Integer.parseInt(unitStr.substring("unit".length())));
    }
}
