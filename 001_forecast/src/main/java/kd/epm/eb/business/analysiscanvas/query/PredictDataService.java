/*
 * Turns forecast results into cell changes. For each PredModel and each forecast period that has a
 * value, it builds one ordered map from every dataset dimension number to a member number, plus a
 * value scaled by the data unit. The dimension order and the none-member numbers come from the
 * model cache of the given model.
 */
package kd.epm.eb.business.analysiscanvas.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.business.analysiscanvas.entity.AnalysisCanvasBox;
import kd.epm.eb.business.forecast.model.PredModel;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.enums.SysDimensionEnum;

/**
 * 沙盘预测数据
 */
public class PredictDataService {

    /**
     * The changes are built from the predictions alone; the sandbox does not enter into them.
     */
    public PredictDataService(AnalysisCanvasBox canvasBox, Object context) {
    }

    /**
     * 每个预测单元格一行：维度编码 - 成员编码（期间取预测期间，其余维度按数据集顺序取 members，不足时取空成员），
     * 及按数据单位换算后的 value
     */
    public List<Map<String, Object>> buildChangeMember(long modelId, long datasetId, List<PredModel> predModels) {
        // The dataset's dimension list, taken from the model cache, fixes both the key order in
        // each map and which members entry each dimension takes.
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        List<Dimension> dimensions = modelCache.getDimensionList(datasetId);
        List<Map<String, Object>> changeMembers = new ArrayList<>(16);
        for (PredModel predModel : predModels) {
            List<String> members = predModel.getMembers();
            // The loop length comes from predIndexNumberList, and predDataList is read at the same
            // index, so predDataList must be at least as long.
            for (int i = 0; i < predModel.getPredIndexNumberList().size(); i++) {
                Double predValue = predModel.getPredDataList().get(i);
                // A period with no forecast value produces no change.
                if (predValue == null) {
                    continue;
                }
                Map<String, Object> changeMember = new LinkedHashMap<>(16);
                // index counts only non-period dimensions, so the budget period does not use up a
                // members entry. Example: dimensions D1, BudgetPeriod, D2 with members [m1, m2]
                // give D1=m1, BudgetPeriod=the period number, D2=m2.
                int index = 0;
                for (Dimension dimension : dimensions) {
                    if (SysDimensionEnum.BudgetPeriod.getNumber().equals(dimension.getNumber())) {
                        changeMember.put(dimension.getNumber(), predModel.getPredIndexNumberList().get(i));
                    } else {
                        changeMember.put(dimension.getNumber(),
                                index < members.size() ? members.get(index) : dimension.getNoneNumber());
                        index++;
                    }
                }
                // Example: a forecast of 1.5 with dataUnit "1000" gives 1500.0. BigDecimal.valueOf
                // goes through Double.toString, so 0.1 stays 0.1. dataUnit must be numeric text: a
                // non-numeric string throws NumberFormatException and null throws
                // NullPointerException.
                changeMember.put("value", BigDecimal.valueOf(predValue).multiply(new BigDecimal(predModel.getDataUnit())));
                changeMembers.add(changeMember);
            }
        }
        return changeMembers;
    }
}
