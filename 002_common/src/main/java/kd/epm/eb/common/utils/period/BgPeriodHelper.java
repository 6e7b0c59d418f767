/*
 * Converts between period number text and PeriodType values, each holding a type code, a year and
 * a period index. parse matches the whole text against one pattern and maps the letter to a type
 * code. toPeriodNumber rebuilds the text from the type code, so parsing and then formatting a
 * canonical number gives the same text back.
 */
package kd.epm.eb.common.utils.period;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 期间编码：FY2024（年）、FY2024.H1（半年）、FY2024.Q1（季度）、FY2024.M01（月）
 */
public class BgPeriodHelper {

    /**
     * Group 1 is the four-digit year. The optional suffix puts the letter in group 2 and one or
     * two digits in group 3, so FY2024.M1 also matches.
     */
    private static final Pattern PERIOD_NUMBER = Pattern.compile("FY(\\d{4})(?:\\.([HQM])(\\d{1,2}))?");

    /**
     * 期间类型：0 月，1 年，2 半年，3 季度
     */
    public static class PeriodType {

        private final int type;
        private final int year;
        private final int period;

        private PeriodType(int type, int year, int period) {
            this.type = type;
            this.year = year;
            this.period = period;
        }

        public static PeriodType of(int type, int year, int period) {
            return new PeriodType(type, year, period);
        }

        public int getType() {
            return type;
        }
    }

    public static String toPeriodNumber(PeriodType periodType) {
        String year = "FY" + periodType.year;
        switch (periodType.type) {
            case 1:
                return year;
            case 2:
                return year + ".H" + periodType.period;
            case 3:
                return year + ".Q" + periodType.period;
            // Type 0, and any code other than 1 to 3, is formatted as a month padded to two
            // digits. For example, year 2024 and period 1 give FY2024.M01.
            default:
                return String.format("%s.M%02d", year, periodType.period);
        }
    }

    /**
     * null when the number is not a period number.
     */
    public static PeriodType parse(String periodNumber) {
        Matcher matcher = periodNumber == null ? null : PERIOD_NUMBER.matcher(periodNumber);
        if (matcher == null || !matcher.matches()) {
            return null;
        }
        int year = Integer.parseInt(matcher.group(1));
        if (matcher.group(2) == null) {
            // A year alone becomes type 1 with period 0.
            return PeriodType.of(1, year, 0);
        }
        int period = Integer.parseInt(matcher.group(3));
        switch (matcher.group(2)) {
            case "H":
                return PeriodType.of(2, year, period);
            case "Q":
                return PeriodType.of(3, year, period);
            default:
                // The pattern admits only H, Q or M, so this branch is the month case, type 0.
                return PeriodType.of(0, year, period);
        }
    }
}
