/*
 * Tests the per-row prediction result store of a forecast record. Each test inserts a record with
 * status "1" and a number of rows for model 1000, dataset 1100, then addresses the rows by their
 * dimension hash. Rows are claimed with updateDoing and finished with update, and the record's
 * status is rolled up from its rows. Other tests cover cancel, two rows finishing in parallel
 * transactions, paging by fifty and deletion by record. TestData.load must run once before any
 * test.
 */
package kd.epm.eb.business.forecast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.business.forecast.ForecastConstants.Status;
import kd.epm.eb.business.forecast.helper.PredictHelper;
import kd.epm.eb.business.forecast.model.PredModel;
import kd.epm.eb.common.TestData;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.utils.GlobalIdUtil;

public class PredictResultServiceTest {

    /**
     * One service singleton is shared by all tests; each test works on its own new record, so
     * tests do not see each other's rows.
     */
    private final PredictResultService service = PredictResultService.getInstance();

    @BeforeClass
    public static void loadData() {
        TestData.load();
    }

    /**
     * A record with rows for accounts A0..A(n-1) of entity E1; returns the record id.
     */
    private long newRecord(int rows) {
        long recordId = GlobalIdUtil.genGlobalLongId();
        // The record is inserted directly with status "1"; the rollup tests expect it to stay "1"
        // until no row is left unfinished.
        DB.update(null, "insert into t_eb_predict_record (fid, fstatus) values (?, ?)", new Object[] { recordId, "1" });
        // The same dimension list is used by hash(), so the hashes the tests compute match the
        // rows created here.
        List<Dimension> dims = ModelCacheContext.getOrCreate(1000L).getDimensionList(1100L);
        List<DynamicObject> results = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            results.add(service.create(recordId, GlobalIdUtil.genGlobalLongId(), "row" + i, dims, cell(i), "{}",
                    new BigDecimal("1000")));
        }
        // The built rows are persisted together in one save call.
        SaveServiceHelper.save(results.toArray(new DynamicObject[0]));
        return recordId;
    }

    private static Map<String, String> cell(int i) {
        Map<String, String> cell = new HashMap<>();
        cell.put("Entity", "E1");
        cell.put("Account", "A" + i);
        return cell;
    }

    /**
     * Recomputes row i's dimension hash from the same dimensions and cell, which lets tests reach
     * a row without knowing its id.
     */
    private static long hash(int i) {
        return PredictHelper.calcDimHashId(ModelCacheContext.getOrCreate(1000L).getDimensionList(1100L), cell(i));
    }

    /**
     * Reads the record status straight from the table, so the check does not depend on the
     * service's own queries.
     */
    private static String recordStatus(long recordId) {
        return (String) DB.queryDataSet("t", null, "select fstatus from t_eb_predict_record where fid = ?",
                new Object[] { recordId }).next().values().get("fstatus");
    }

    /**
     * Two monthly points, January and February 2025 (GregorianCalendar months are zero-based, so 0
     * and 1), with a null second value to check that nulls survive storage, and one correlation
     * entry A2 = 0.8.
     */
    private static PredModel prediction() {
        PredModel model = new PredModel();
        model.setMae("0.1");
        model.setMse("0.2");
        model.setRmse("0.3");
        model.setR2("0.9");
        model.setPeriodType(0);
        model.setPredIndexList(Arrays.asList(new GregorianCalendar(2025, 0, 1).getTimeInMillis(),
                new GregorianCalendar(2025, 1, 1).getTimeInMillis()));
        model.setPredDataList(Arrays.asList(1.5, null));
        model.setCorrList(Collections.singletonList(new JSONObject().fluentPut("A2", 0.8)));
        return model;
    }

    @Test
    public void rowsAreClaimedOnceUpdatedAndRolledUpIntoTheRecord() {
        long recordId = newRecord(2);
        assertTrue(service.updateDoing(recordId, hash(0)));
        // A row can be claimed only once: the second updateDoing on the same row returns false.
        assertFalse(service.updateDoing(recordId, hash(0)));

        service.update(recordId, hash(0), prediction(), Status.SUCCESS, null);
        // With one of two rows finished, the record keeps status "1".
        assertEquals("1", recordStatus(recordId));
        // The 120-character reason is read back later as 100 characters long, so stored reasons
        // are cut to 100.
        service.update(recordId, hash(1), null, Status.FAIL, String.join("", Collections.nCopies(120, "x")));

        // Once no row is pending and one has failed, the record becomes FAIL.
        assertEquals(Status.FAIL.getValue(), recordStatus(recordId));
        PredModel success = service.queryByDimHash(1000L, recordId, hash(0));
        assertEquals(Arrays.asList(1.5, null), success.getPredDataList());
        // Stored millisecond indexes come back as period numbers and display names for the same
        // two months.
        assertEquals(Arrays.asList("FY2025.M01", "FY2025.M02"), success.getPredIndexNumberList());
        assertEquals(Arrays.asList("Jan 2025", "Feb 2025"), success.getPredIndexNameList());
        assertEquals(Arrays.asList("E1", "A0"), success.getMembers());
        assertEquals("0.9", success.getR2());
        assertEquals(0.8, success.getCorrList().get(0).getDoubleValue("A2"), 0);
        assertEquals(100, service.queryByDimHash(1000L, recordId, hash(1)).getReason().length());
        // Both rows are finished but the count is 1: only the successful row is counted as
        // complete.
        assertEquals(1, service.queryCompleteCount(recordId));
    }

    @Test
    public void recordSucceedsWhenEveryRowSucceeds() {
        long recordId = newRecord(2);
        service.update(recordId, hash(0), prediction(), Status.SUCCESS, "");
        service.update(recordId, hash(1), prediction(), Status.SUCCESS, "");

        // Both rows succeeding turns the record SUCCESS.
        assertEquals(Status.SUCCESS.getValue(), recordStatus(recordId));
        assertEquals(2, service.querySuccessResult(recordId).size());
    }

    @Test
    public void theLastTwoRowsFinishingTogetherFinishTheRecord() throws InterruptedException {
        long recordId = newRecord(2);
        CountDownLatch firstSaved = new CountDownLatch(1);
        CountDownLatch secondDone = new CountDownLatch(1);
        Thread first = new Thread(() -> {
            // the first worker's transaction is still open while the second row is updated
            try (TXHandle tx = TX.required()) {
                service.update(recordId, hash(0), prediction(), Status.SUCCESS, "");
                firstSaved.countDown();
                // The wait is bounded at 500 ms so that, if the main thread's update blocks on
                // this transaction, this thread still commits and the test cannot hang.
                secondDone.await(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        first.start();
        firstSaved.await();
        service.update(recordId, hash(1), prediction(), Status.SUCCESS, "");
        secondDone.countDown();
        first.join();

        assertEquals(Status.SUCCESS.getValue(), recordStatus(recordId));
    }

    @Test
    public void cancelFailsEveryRow() {
        long recordId = newRecord(2);
        service.update(recordId, hash(0), prediction(), Status.SUCCESS, "");
        // Cancelling after one success fails that row too: the complete count drops to 0 and its
        // reason becomes the cancel text.
        service.cancel(recordId, "cancelled");

        assertEquals(0, service.queryCompleteCount(recordId));
        assertEquals("cancelled", service.queryByDimHash(null, recordId, hash(0)).getReason());
    }

    @Test
    public void resultsArePagedByFiftyAndDeletedByRecord() {
        // 51 rows give two pages of 50: page 1 holds 50 rows, page 2 holds the single remaining
        // row, still INIT.
        long recordId = newRecord(51);

        assertEquals(51, service.queryAllCount(recordId));
        assertEquals(2, service.getTotalPage(recordId));
        assertTrue(service.hasNextPage(recordId, 1));
        assertFalse(service.hasNextPage(recordId, 2));
        assertEquals(50, service.queryRecordResult(1000L, recordId, 1).size());
        List<PredModel> lastPage = service.queryRecordResult(1000L, recordId, 2);
        assertEquals(1, lastPage.size());
        assertEquals(Status.INIT.getValue(), lastPage.get(0).getStatus());
        // Looks up row 0's id by hash, then queries by id list and expects only its name.
        assertArrayEquals(new Object[] { "row0" }, service.query(Collections.singletonList(
                Long.valueOf(service.queryByDimHash(null, recordId, hash(0)).getId()))).stream().map(PredModel::getName).toArray());

        // Deleting by record id removes all 51 rows.
        service.deleteByRecord(Collections.singletonList(recordId));
        assertEquals(0, service.getTotalCount(recordId));
    }
}
