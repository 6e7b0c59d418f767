/*
 * Tests writing predictions into dataset 1100 of model 1000 and reading the cells back through
 * CubeStore. A direct write also runs the dataset's rule chain, while a write with a canvas and
 * sandbox goes into the canvas box's data and can be cleared again. A third test drives the rule
 * chain alone over two rule sets, one forming a cycle.
 */
package kd.epm.eb.business.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import cubestore.CubeStore;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.analysiscanvas.AnalysisCanvasBoxDataService;
import kd.epm.eb.business.bizrule.RuleExecutionService;
import kd.epm.eb.business.forecast.model.PredModel;
import kd.epm.eb.common.TestData;
import kd.epm.eb.common.olapdao.BGCell;

public class WriteServiceTest {

    @BeforeClass
    public static void loadData() {
        TestData.load();
    }

    /**
     * Members in the dataset's order without the period: Entity, Account, Metric; Version and
     * Project take their None members.
     */
    private static PredModel prediction(String entity, String account, String metric) {
        // Every prediction holds two monthly values, 1.5 and 2.5, with unit "1000"; the write
        // multiplies by the unit, so 1.5 becomes 1500.
        PredModel model = new PredModel();
        model.setMembers(Arrays.asList(entity, account, metric));
        model.setPredIndexNumberList(Arrays.asList("FY2025.M01", "FY2025.M02"));
        model.setPredDataList(Arrays.asList(1.5, 2.5));
        model.setDataUnit("1000");
        return model;
    }

    /**
     * Builds the full member map of one cell and reads its cube value; returns null when the cell
     * was never written.
     */
    private static BigDecimal cell(String period, String account) {
        Map<String, String> members = JSON.parseObject("{'Entity':'E1','BudgetPeriod':'" + period + "','Account':'"
                + account + "','Metric':'Amount','Version':'VNone','Project':'PNone'}", Map.class);
        Object value = CubeStore.cells(1000L, 1100L).get(members);
        return value == null ? null : new BigDecimal(value.toString());
    }

    @Test
    public void predictionsAreWrittenToTheCubeAndTheRuleChainRuns() {
        // Null canvas and sandbox ids make this a direct write to the cube.
        WriteService.getInstance().write(1000L, 1100L, null, null, Arrays.asList(prediction("E1", "A1", "Amount"),
                prediction("E1", "A2", "Remark"), prediction("E", "A2", "Amount")));

        // 1.5 × 1000 = 1500 for January.
        assertEquals(0, new BigDecimal("1500").compareTo(cell("FY2025.M01", "A1")));
        // FY2025.M02 is the rule's target: the prediction 2500 is skipped, the rule gives 1500 * 2
        assertEquals(0, new BigDecimal("3000").compareTo(cell("FY2025.M02", "A1")));
        // a text metric and a parent entity are skipped
        assertEquals(2, CubeStore.cells(1000L, 1100L).size());
    }

    @Test
    public void sandboxHoldsThePredictionsUntilCleared() {
        DB.update(null, "insert into t_eb_analysiscanvasbox (fid) values (4001)", null);
        // The record ties canvas 4000 to sandbox box 4001; clearing the sandbox later must delete
        // it.
        DB.update(null, "insert into t_eb_predict_record (fid, fstatus, fcanvas, fsandbox) values (4002, '3', 4000, 4001)", null);
        WriteService service = WriteService.getInstance();
        service.write(1000L, 1100L, 4000L, 4001L, Collections.singletonList(prediction("E1", "A1", "Amount")));
        // Two writes of two periods each leave only two change members, so the second write's
        // cells replace the first's.
        service.write(1000L, 1100L, 4000L, 4001L, Collections.singletonList(prediction("E1", "A2", "Amount")));

        String data = AnalysisCanvasBoxDataService.getInstance().querySandboxData(4001L, Collections.singletonList("10000"))
                .get("10000").getData();
        List<JSONObject> changeMembers = JSON.parseObject(data).getJSONObject("predictModel")
                .getJSONArray("changeMembers").toJavaList(JSONObject.class);
        assertEquals(2, changeMembers.size());
        // The last change member is A2's February value, 2.5 × 1000 = 2500.0.
        assertEquals(JSON.parseObject("{'Entity':'E1','BudgetPeriod':'FY2025.M02','Account':'A2','Metric':'Amount',"
                + "'Version':'VNone','Project':'PNone','value':2500.0}"), changeMembers.get(1));

        service.clearSandboxPredData(4000L, 4001L);
        assertEquals("{}", AnalysisCanvasBoxDataService.getInstance()
                .querySandboxData(4001L, Collections.singletonList("10000")).get("10000").getData());
        // Clearing also removes the prediction record linked to the sandbox.
        assertTrue(QueryServiceHelper.query("eb_predict_record", "id", new QFilter("sandbox", "=", 4001L).toArray()).isEmpty());
    }

    @Test
    public void theRuleChainGivesDerivedCellsToEveryRuleAndEndsOnACycle() {
        // dataset 4100: two rules that meet; dataset 4200: a cycle A1 -> A2 -> A1
        DB.update(null, "insert into t_eb_bizrule (fid, fdataset, fdimension, fsource, ftarget, fcoefficient) values"
                + " (4101, 4100, 'Account', 'A1', 'A2', 0.1), (4102, 4100, 'BudgetPeriod', 'FY2025.M01', 'FY2025.M02', 2),"
                + " (4201, 4200, 'Account', 'A1', 'A2', 0.1), (4202, 4200, 'Account', 'A2', 'A1', 3)", null);
        for (long datasetId : new long[] {4100L, 4200L}) {
            RuleExecutionService.getInstance().executeRuleChain(null, datasetId, 1000L, Collections.singletonList(
                    new BGCell(Map.of("Account", "A1", "BudgetPeriod", "FY2025.M01"), new BigDecimal("100"))), "");
        }

        // From the input A1/M01 = 100: A2/M01 = 10, A1/M02 = 200, and A2/M02 = 20 from either
        // derived cell, so derived cells reach every rule; the input cell itself is not written.
        assertEquals(JSON.parseObject("{'A2|FY2025.M01':10,'A1|FY2025.M02':200,'A2|FY2025.M02':20}"), cube(4100L));
        // A2 is computed once: A1 = 10 * 3 does not lead back to A2
        assertEquals(JSON.parseObject("{'A2|FY2025.M01':10,'A1|FY2025.M01':30}"), cube(4200L));
    }

    /**
     * Flattens cells to "Account|Period" keys with integer values; stripping trailing zeros makes
     * 10.0 compare as 10.
     */
    private static JSONObject cube(long datasetId) {
        JSONObject cells = new JSONObject();
        CubeStore.cells(1000L, datasetId).forEach((members, value) -> cells.put(members.get("Account") + "|"
                + members.get("BudgetPeriod"), new BigDecimal(value.toString()).stripTrailingZeros().intValue()));
        return cells;
    }
}
