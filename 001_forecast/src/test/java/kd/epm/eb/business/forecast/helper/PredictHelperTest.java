/*
 * Unit tests for PredictHelper's static functions: dimension hashes that leave out the period,
 * data-unit codes and their names, frequency strings for period numbers, time lists stepped by
 * period type and turned back into period numbers, and per-metric unit settings.
 */
package kd.epm.eb.business.forecast.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableMap;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.utils.period.BgPeriodHelper;

import org.apache.commons.lang3.tuple.Pair;

public class PredictHelperTest {

    @Test
    public void dimHashLeavesOutThePeriod() {
        // Three dimensions in dataset order, the period in the middle.
        List<Dimension> dims = Arrays.asList(new Dimension(1L, "Entity", "", "E", true),
                new Dimension(2L, "BudgetPeriod", "", "BP", true), new Dimension(3L, "Account", "", "A", true));
        Pair<Long, String> hash = PredictHelper.genDimMemHash(dims, ImmutableMap.of("Entity", "E1", "BudgetPeriod", "FY2025.M01", "Account", "A1"));

        // The text part joins the member numbers with commas in dimension order, skipping the
        // period value.
        assertEquals("E1,A1", hash.getRight());
        // A map without the period gives the same hash, while another account gives a different
        // one.
        assertEquals(hash.getLeft(), PredictHelper.calcDimHashId(dims, ImmutableMap.of("Entity", "E1", "Account", "A1")));
        assertNotEquals(hash.getLeft(), PredictHelper.calcDimHashId(dims, ImmutableMap.of("Entity", "E1", "Account", "A2")));
    }

    @Test
    public void unitsAndFrequencies() {
        // Code "3" means 1000; a blank code falls back to 1.
        assertEquals(new BigDecimal("1000"), PredictHelper.getDataUnit("3"));
        assertEquals(BigDecimal.ONE, PredictHelper.getDataUnit(" "));
        assertEquals("万", PredictHelper.getDataUnitStr("10000"));
        // The integer form is the power of ten: 100000000 gives 8.
        assertEquals(8, PredictHelper.getDataUnitInt("100000000"));
        assertEquals("MS", PredictHelper.getFreq("FY2025.M01"));
        assertEquals("AS", PredictHelper.getFreq("FY2025"));
        assertEquals("6MS", PredictHelper.getFreq("FY2025.H2"));
        assertEquals("QS", PredictHelper.getFreq("FY2025.Q3"));
        // A number that is not a fiscal period falls back to monthly.
        assertEquals("MS", PredictHelper.getFreq("2025"));
    }

    @Test
    public void timeListRunsAcrossTheYearEnd() {
        BgPeriodHelper.PeriodType quarter = BgPeriodHelper.parse("FY2024.Q4");
        // Starts at November 2024 (month 10, zero-based) and takes two quarterly steps; the start
        // itself is not in the list.
        List<Long> times = PredictHelper.buildTimeList(new GregorianCalendar(2024, 10, 1).getTimeInMillis(), 2, quarter);

        assertEquals(Arrays.asList(new GregorianCalendar(2025, 1, 1).getTimeInMillis(),
                new GregorianCalendar(2025, 4, 1).getTimeInMillis()), times);
        // February and May 2025 map to Q1 and Q2, to H1 twice for half-years, and to M02 and M05
        // for months.
        assertEquals(Arrays.asList("FY2025.Q1", "FY2025.Q2"), PredictHelper.transTime2PeriodNumber(times, quarter));
        assertEquals(Arrays.asList("FY2025.H1", "FY2025.H1"), PredictHelper.transTime2PeriodNumber(times, BgPeriodHelper.parse("FY2025.H1")));
        assertEquals(Arrays.asList("FY2025.M02", "FY2025.M05"), PredictHelper.transTime2PeriodNumber(times, BgPeriodHelper.parse("FY2025.M01")));
    }

    @Test
    public void unitSettingsGiveEachMetricItsUnit() {
        Map<String, Pair<Boolean, String>> setting = PredictHelper.getUnitSetting(
                JSON.parseObject("{'Amount': {'true': 'x'}, 'Qty': {'false': '10000'}}"));
        Map<String, String> units = PredictHelper.getDataUnitMap(setting, "3");

        // Amount, flagged true, takes the default code "3" whatever its value; Qty, flagged false
        // with 10000, takes code "4".
        assertEquals("3", PredictHelper.getMetricUnit("Amount", units));
        assertEquals("4", PredictHelper.getMetricUnit("Qty", units));
        assertEquals("3", PredictHelper.getMetricUnit("Other", units));
        // An unlisted metric, or no setting at all, gets the default code.
        assertEquals("3", PredictHelper.getMetricUnit("Other", PredictHelper.getDataUnitMap(null, "3")));
        // Entity's string id is parsed to 5 while Metric is dropped.
        assertEquals(ImmutableMap.of("Entity", 5L), PredictHelper.getViewMap("{'Entity': '5', 'Metric': 6}"));
    }
}
