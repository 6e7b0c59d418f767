/*
 * Holds the model id, the dataset id and the cell list that SaveBizTemplate.doService reads; the
 * fields are final, but the list is stored as passed and is not copied.
 */
package kd.epm.eb.olap.service.request;

import java.util.List;

import kd.epm.eb.common.olapdao.BGCell;

/**
 * 保存请求：体系、数据集及要保存的单元格
 */
public class SaveRequest {

    private final long modelId;
    private final long datasetId;
    private final List<BGCell> cells;

    public SaveRequest(long modelId, long datasetId, List<BGCell> cells) {
        this.modelId = modelId;
        this.datasetId = datasetId;
        this.cells = cells;
    }

    public long getModelId() {
        return modelId;
    }

    public long getDatasetId() {
        return datasetId;
    }

    public List<BGCell> getCells() {
        return cells;
    }
}
