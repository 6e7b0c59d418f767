/*
 * Checks four things. One number of each type survives parse and toPeriodNumber unchanged. A
 * quarter parses to type 3. Month 1 formats with a leading zero. Text without the FY prefix parses
 * to null.
 */
package kd.epm.eb.common.utils.period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BgPeriodHelperTest {

    @Test
    public void periodNumbersRoundTripForEachType() {
        for (String number : new String[] { "FY2024", "FY2024.H2", "FY2024.Q1", "FY2024.M09" }) {
            assertEquals(number, BgPeriodHelper.toPeriodNumber(BgPeriodHelper.parse(number)));
        }
        assertEquals(3, BgPeriodHelper.parse("FY2024.Q1").getType());
        assertEquals("FY2024.M01", BgPeriodHelper.toPeriodNumber(BgPeriodHelper.PeriodType.of(0, 2024, 1)));
        assertNull(BgPeriodHelper.parse("2024-01"));
    }
}
