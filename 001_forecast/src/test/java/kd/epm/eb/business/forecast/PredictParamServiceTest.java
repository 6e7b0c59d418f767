/*
 * Checks that saving prediction parameters twice for one model keeps a single row: the second save
 * returns the first row's id and overwrites its sample length, model choice and version.
 */
package kd.epm.eb.business.forecast;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PredictParamServiceTest {

    @Test
    public void secondSaveForTheSameModelUpdatesTheFirstRow() {
        PredictParamService service = PredictParamService.getInstance();
        Long first = service.save(501L, 1L, 2L, 12, "arima", "month");
        Long second = service.save(501L, 3L, 4L, 24, "prophet", "quarter");

        assertEquals(first, second);
        // Counting rows by model shows the second save updated the row rather than inserting
        // another.
        assertEquals(1, QueryServiceHelper.query("eb_predict_param", "id", new QFilter("model", "=", 501L).toArray()).size());
        DynamicObject param = service.query(501L);
        assertEquals(24, param.getInt("samplelen"));
        assertEquals("prophet", param.getString("usemodel"));
        // The expected version 4 is the third argument of the second save.
        assertEquals(4L, service.loadSingle(501L).getLong("version"));
    }
}
