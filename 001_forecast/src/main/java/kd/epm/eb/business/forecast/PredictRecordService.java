/*
 * Maintains forecast records in eb_predict_record through one lazily created shared instance.
 * updateStatus writes a status value straight to the table with SQL. deleteCanvasRecord removes a
 * canvas sandbox's records and their forecast results, the results first, under one transaction
 * handle.
 */
package kd.epm.eb.business.forecast;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.epm.eb.business.forecast.ForecastConstants.Status;
import kd.epm.eb.common.constant.BgBaseConstant;

/**
 * 预测记录
 */
public class PredictRecordService {

    private static final String ENTITY_NAME = "eb_predict_record";

    private static class InnerClass {
        private static final PredictRecordService instance = new PredictRecordService();
    }

    public static PredictRecordService getInstance() {
        return InnerClass.instance;
    }

    private PredictRecordService() {
    }

    /**
     * 更新预测记录状态
     */
    public void updateStatus(long recordId, Status status) {
        // Plain SQL through DB.update changes only fstatus; an fid with no matching row updates
        // nothing.
        DB.update(BgBaseConstant.epm, "update t_eb_predict_record set fstatus = ? where fid = ?",
                new Object[] { status.getValue(), recordId });
    }

    /**
     * 删除分析画布沙盘的预测记录及其预测结果
     */
    public void deleteCanvasRecord(long canvasId, long sandboxId) {
        QFilter qFilter = new QFilter("canvas", "=", canvasId).and("sandbox", "=", sandboxId);
        // The ids are collected before the deletes so that results can be deleted by record id;
        // the same filter is then reused to delete the records.
        List<Long> recordIds = QueryServiceHelper.query(ENTITY_NAME, "id", qFilter.toArray()).stream()
                .map(record -> record.getLong("id")).collect(Collectors.toList());
        try (TXHandle tx = TX.required()) {
            try {
                PredictResultService.getInstance().deleteByRecord(recordIds);
                DeleteServiceHelper.delete(ENTITY_NAME, qFilter.toArray());
            } catch (Throwable e) {
                // A failure in either delete marks the transaction for rollback before the handle
                // closes, and is rethrown as a KDBizException carrying only the original message.
                tx.markRollback();
                throw new KDBizException(e.getMessage());
            }
        }
    }
}
