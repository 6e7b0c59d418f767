/*
 * Writes each cell of a SaveRequest into CubeStore under the request's model and dataset, and
 * returns, in request order, the cells whose save reports a change.
 */
package kd.epm.eb.olap.service.biztemplate;

import java.util.List;
import java.util.stream.Collectors;

import cubestore.CubeStore;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.olap.service.request.SaveRequest;

/**
 * 保存单元格到体系立方
 */
public class SaveBizTemplate {

    public static SaveBizTemplate newInstance() {
        return new SaveBizTemplate();
    }

    /**
     * 保存请求中的单元格，返回存储值有变化的单元格
     */
    public List<BGCell> doService(SaveRequest request) {
        // A cell is kept only when CubeStore.save returns true; in the test, 1500.00 saved over a
        // stored 1500 counts as no change and is dropped.
        return request.getCells().stream().filter(cell -> CubeStore.save(request.getModelId(), request.getDatasetId(),
                cell.getMemberMap(), cell.getValue())).collect(Collectors.toList());
    }
}
