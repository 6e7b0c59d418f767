/*
 * Saves canvas items into a sandbox. It queries which items already have stored data, reuses those
 * records or creates new ones, sets each record's data to the item's content as JSON text, and
 * saves them all together.
 */
package kd.epm.eb.business.analysiscanvas.item;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.epm.eb.business.analysiscanvas.AnalysisCanvasBoxDataService;
import kd.epm.eb.business.analysiscanvas.entity.AnalysisCanvasBox;
import kd.epm.eb.business.analysiscanvas.entity.AnalysisCanvasBoxData;
import kd.epm.eb.business.analysiscanvas.model.CustomItem;

/**
 * 沙盘预测数据项
 */
public class PredictItemService {

    /**
     * 数据项内容存为沙盘中该数据项的数据，替换同 id 的数据项
     */
    public void saveDataIntoBox(AnalysisCanvasBox box, List<CustomItem> items, Object context) {
        // Item ids key both the query and the lookup below, so items that share an id map to the
        // same stored record.
        List<String> itemIds = items.stream().map(CustomItem::getId).collect(Collectors.toList());
        Map<String, AnalysisCanvasBoxData> saved = AnalysisCanvasBoxDataService.getInstance()
                .querySandboxData(box.getId(), itemIds);
        List<AnalysisCanvasBoxData> boxDataList = items.stream().map(item -> {
            // An item with no stored data gets a new record with id 0, the value
            // AnalysisCanvasBoxData uses for unsaved data, plus the sandbox and item ids.
            AnalysisCanvasBoxData boxData = saved.getOrDefault(item.getId(),
                    new AnalysisCanvasBoxData(0L, box.getId(), item.getId(), null));
            // Item content must be non-null; a null JSONObject throws NullPointerException here.
            boxData.setData(item.getC().toJSONString());
            return boxData;
        }).collect(Collectors.toList());
        AnalysisCanvasBoxDataService.getInstance().save(boxDataList);
    }
}
