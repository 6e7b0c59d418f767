/*
 * Mutable bean that names a model and a dataset by string and carries the changed cells. Each cell
 * is a map from dimension number to member number plus a value entry, the same shape that
 * PredictDataService.buildChangeMember returns.
 */
package kd.epm.eb.business.analysiscanvas.model;

import java.util.List;
import java.util.Map;

/**
 * 沙盘预测数据项：体系、数据集及变化的单元格
 */
public class PredictModel {

    private String model;
    private String dataset;
    /**
     * 每个单元格：维度编码 - 成员编码，及 value
     */
    private List<Map<String, Object>> changeMembers;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDataset() {
        return dataset;
    }

    public void setDataset(String dataset) {
        this.dataset = dataset;
    }

    public List<Map<String, Object>> getChangeMembers() {
        return changeMembers;
    }

    public void setChangeMembers(List<Map<String, Object>> changeMembers) {
        this.changeMembers = changeMembers;
    }
}
