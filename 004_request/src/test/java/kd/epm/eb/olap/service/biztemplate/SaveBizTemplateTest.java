/*
 * Saves two cells into model 6000, dataset 6100, then saves them again, one with an equal amount
 * and one with a new amount, and expects only the changed cell back.
 */
package kd.epm.eb.olap.service.biztemplate;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.ImmutableMap;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;

import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.olap.service.request.SaveRequest;

public class SaveBizTemplateTest {

    @Test
    public void onlyCellsWhoseValueChangedComeBack() {
        BGCell first = new BGCell(ImmutableMap.of("Account", "A1"), new BigDecimal("1500"));
        BGCell second = new BGCell(ImmutableMap.of("Account", "A2"), new BigDecimal("10"));
        SaveBizTemplate.newInstance().doService(new SaveRequest(6000L, 6100L, Arrays.asList(first, second)));

        // 1500.00 differs from the stored 1500 only in scale, yet the store reports no change for
        // it, so the result holds only newValue.
        BGCell sameValue = new BGCell(ImmutableMap.of("Account", "A1"), new BigDecimal("1500.00"));
        BGCell newValue = new BGCell(ImmutableMap.of("Account", "A2"), new BigDecimal("11"));
        assertEquals(Arrays.asList(newValue), SaveBizTemplate.newInstance()
                .doService(new SaveRequest(6000L, 6100L, Arrays.asList(sameValue, newValue))));
    }
}
