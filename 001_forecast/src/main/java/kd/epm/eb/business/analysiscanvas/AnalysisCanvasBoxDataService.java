/*
 * Reads and writes the per-item data of an analysis-canvas sandbox in eb_analysiscanvasboxdata
 * through one lazily created shared instance. querySandboxData fetches the stored rows for one
 * sandbox and a set of item ids and keys them by item id. save turns each AnalysisCanvasBoxData
 * into a new or reloaded dynamic object and writes them all in one batch. PredictItemService uses
 * the two in that order: query first, then save the reused or new records.
 */
package kd.epm.eb.business.analysiscanvas;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.business.analysiscanvas.entity.AnalysisCanvasBoxData;
import kd.epm.eb.common.utils.IDUtils;

/**
 * 沙盘数据项的数据
 */
public class AnalysisCanvasBoxDataService {

    private static final String ENTITY_NAME = "eb_analysiscanvasboxdata";

    /**
     * Holder class: the JVM initializes it, and so creates the single instance, on the first
     * getInstance call, with no explicit locking.
     */
    private static class InnerClass {
        private static final AnalysisCanvasBoxDataService instance = new AnalysisCanvasBoxDataService();
    }

    public static AnalysisCanvasBoxDataService getInstance() {
        return InnerClass.instance;
    }

    private AnalysisCanvasBoxDataService() {
    }

    /**
     * 沙盘中这些数据项的数据，按数据项 id
     */
    public Map<String, AnalysisCanvasBoxData> querySandboxData(long boxId, List<String> itemIds) {
        // Filtering on the sandbox as well as the item ids means the same item id stored in
        // another sandbox is never returned.
        QFilter qFilter = new QFilter("box", "=", boxId).and("itemid", "in", itemIds);
        // Collectors.toMap throws IllegalStateException when two rows share an itemid, so the map
        // relies on at most one stored row per item within a sandbox.
        return QueryServiceHelper.query(ENTITY_NAME, "id,itemid,data", qFilter.toArray()).stream()
                .collect(Collectors.toMap(row -> row.getString("itemid"), row -> new AnalysisCanvasBoxData(
                        row.getLong("id"), boxId, row.getString("itemid"), row.getString("data"))));
    }

    /**
     * Data not yet saved is added, saved data is updated.
     */
    public void save(List<AnalysisCanvasBoxData> boxDataList) {
        DynamicObject[] boxDataObjs = boxDataList.stream().map(boxData -> {
            // An id that IDUtils.isNull accepts gives a fresh object, which the save adds; any
            // other id reloads the stored row, so the save updates it.
            DynamicObject boxDataObj = IDUtils.isNull(boxData.getId())
                    ? BusinessDataServiceHelper.newDynamicObject(ENTITY_NAME)
                    : BusinessDataServiceHelper.loadSingle(boxData.getId(), ENTITY_NAME);
            // All three fields are overwritten, so a reloaded row ends up with the caller's box,
            // item and data.
            boxDataObj.set("box", boxData.getBoxId());
            boxDataObj.set("itemid", boxData.getItemId());
            boxDataObj.set("data", boxData.getData());
            return boxDataObj;
        }).toArray(DynamicObject[]::new);
        // The whole list goes into one save call rather than one call per record.
        SaveServiceHelper.save(boxDataObjs);
    }
}
