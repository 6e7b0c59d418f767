/*
 * Checks the defaults of a new Options: filter rules and aggregation on; algorithm aggregation,
 * report export and calculation-only off.
 */
package kd.epm.eb.olap.service.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest {

    @Test
    public void defaultsFilterRulesAndAggregate() {
        Options options = new Options();

        assertTrue(options.getNeedFilterRule());
        assertTrue(options.getAgg());
        assertFalse(options.getUseAlgoAgg());
        assertFalse(options.getReportExport());
        assertFalse(options.getOnlyCalc());
        // toString names six flags and leaves out report export, so report export is checked only
        // through its getter.
        assertEquals("Options{useAlgoAgg=false, useAnalysis=false, isAnalysisView=false, isNeedFilterRule=true, "
                + "isAgg=true, onlyCalc=false}", options.toString());
    }
}
