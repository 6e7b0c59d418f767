/*
 * Persists forecast results either to the cube's base data or, when a canvas id is given, into one
 * fixed data item of an analysis-canvas sandbox; a lazily created singleton exposes the entry
 * points. write picks the target, writeToBase turns each prediction into leaf-level cells, saves
 * them and then runs the rule chain on the cells the save reports as changed, and
 * writeToSandboxData stores the same predictions as change members of a predict model.
 * clearSandboxPredData empties that same sandbox item (both use item id 10000) and deletes the
 * canvas prediction record.
 */
package kd.epm.eb.business.forecast;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Stopwatch;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.business.analysiscanvas.AnalysisCanvasBoxDataService;
import kd.epm.eb.business.analysiscanvas.AnalysisCanvasBoxService;
import kd.epm.eb.business.analysiscanvas.entity.AnalysisCanvasBox;
import kd.epm.eb.business.analysiscanvas.entity.AnalysisCanvasBoxData;
import kd.epm.eb.business.analysiscanvas.item.PredictItemService;
import kd.epm.eb.business.analysiscanvas.model.CustomItem;
import kd.epm.eb.business.analysiscanvas.model.ModelHelper;
import kd.epm.eb.business.analysiscanvas.model.PredictModel;
import kd.epm.eb.business.analysiscanvas.query.PredictDataService;
import kd.epm.eb.business.bizrule.RuleExecutionService;
import kd.epm.eb.business.bizrule.RuleFindService;
import kd.epm.eb.business.forecast.model.PredModel;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.MembersKey;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.MetricDataTypeEnum;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.rule.execute.RuleExecuteTypeEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.olap.analysiscanvas.model.AnalysisCanvasDataset;
import kd.epm.eb.olap.service.biztemplate.SaveBizTemplate;
import kd.epm.eb.olap.service.request.SaveRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 保存预测结果
 */
public class WriteService {
	
	private final static Log log = LogFactory.getLog(WriteService.class);

	private static final String LOG_PREFIX = "EB-FORECAST-WRITE";


    /**
     * Holder idiom: the instance is created on first call to getInstance, and class initialisation
     * makes that creation happen once.
     */
    private static class InnerClass{
        private static final WriteService instance = new WriteService();
    }

    public static WriteService getInstance(){
        return InnerClass.instance;
    }

    private WriteService(){}

    /**
     * 保存预测数据，若未保存至分析画布沙盘，则写入基础数据，否则保存到沙盘数据项中
     * @param modelId 模型id
     * @param datasetId 立方id
     * @param canvasId 分析画布id
     * @param sandboxId 沙盘id
     * @param predModels 预测数据（维度+预测值）
     */
	public void write(long modelId, long datasetId, Long canvasId, Long sandboxId, List<PredModel> predModels){
	    // A null or empty canvas id sends data to base data; any other id writes into the sandbox,
	    // whose box is loaded by sandboxId.
	    if(IDUtils.isEmptyLong(canvasId)){
            this.writeToBase(modelId, datasetId, predModels);
        }else {
            this.writeToSandboxData(modelId, datasetId, canvasId, sandboxId, predModels);
        }
    }

    /**
     * 写入基础数据
     * @param modelId 模型id
     * @param datasetId 立方id
     * @param predModels 预测数据（维度+预测值）
     */
    public void writeToBase(long modelId, long datasetId, List<PredModel> predModels){
		// One stopwatch times the save and is then reset to time the rule-chain run separately.
		Stopwatch totalStopwatch = Stopwatch.createStarted();
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        List<Dimension> allDims = modelCache.getDimensionList(datasetId);
        // 有序维度集合（所有）
        final List<String> sortedDimList = allDims.stream().map(BaseCache::getNumber)
                .collect(Collectors.toList());
        // 查询时使用的视图，不同数据集视图不同
        final Map<String, Long> baseViewMap = modelCache.getViewsByDataSetIncludeBase(datasetId);
        // Collects cells across all prediction models so they are saved in one request.
        final List<BGCell> bgCellList = new ArrayList<>(64);
        for(PredModel predModel : predModels){
            List<String> predIndexNumberList = predModel.getPredIndexNumberList();
            List<Double> predDataList = predModel.getPredDataList();
            // 传入的非时间维值
            List<String> members = predModel.getMembers();
            // 期间维：年或半年或季度或月度
            for(int i=0; i<predIndexNumberList.size(); i++){
                // The value list is read by the same index as the period list, so it must be at
                // least as long; null values produce no cell.
                Double predValue = predDataList.get(i);
                if (predValue == null) {
                    continue;
                }
                String periodNumber = predIndexNumberList.get(i);
                final Map<String, String> memberMap = new LinkedHashMap<>(sortedDimList.size());
                // A mutable counter is needed inside the lambda; it advances only for non-period
                // dimensions, so members are consumed in dimension order with the period dimension
                // skipped.
                final AtomicInteger index = new AtomicInteger(0);
                // 组装维度值
                sortedDimList.forEach(dim->{
                    if (SysDimensionEnum.BudgetPeriod.getNumber().equals(dim)) {
                        memberMap.put(SysDimensionEnum.BudgetPeriod.getNumber(), periodNumber);
                    }else {
                        // 非预测时间维度，若传入的成员数量不足，则使用该维度的空成员
                        int j = index.getAndIncrement();
                        // Example: dimensions [Entity, BudgetPeriod, Account, Currency] with
                        // members [E1, A1] give Entity=E1, BudgetPeriod=the period number,
                        // Account=A1 and Currency=that dimension's none member.
                        if( j>= members.size()){
                            Dimension dimension = modelCache.getDimension(dim);
                            memberMap.put(dim, dimension.getNoneNumber());
                        }else{
                            memberMap.put(dim, members.get(j));
                        }
                    }
                });
                // 已存在规则的单元格不写入基础数据
                boolean hasRule = RuleFindService.getInstance().checkCellDetailHasRule(modelId, datasetId, memberMap);
                // Only this period is skipped; later periods of the same prediction are still
                // processed.
                if(hasRule){
                    continue;
                }
                String metricType = ModelHelper.getMetricType(memberMap, modelCache);
                if(!MetricDataTypeEnum.isNumber(metricType)){
                    // break, not continue: a non-numeric metric drops this and all remaining
                    // periods of the current prediction, and the outer loop moves on to the next
                    // prediction.
                    break;
                }
                boolean notLeaf = false;
                // 校验各维度成员存在且为末级，否则停止处理当前预测数据
                for (Map.Entry<String, String> entry : memberMap.entrySet()) {
                    String dimNumber = entry.getKey();
                    String memNumber = entry.getValue();
                    // Members are looked up in the base view the dataset uses for that dimension;
                    // dimensions absent from the map get a null view id.
                    Long viewId = baseViewMap.get(dimNumber);
                    Member realMember = modelCache.getMember(dimNumber, viewId, memNumber);
                    if (realMember == null || !realMember.isLeaf()) {
                        notLeaf = true;
                        break;
                    }
                }
                if(notLeaf){
                    break;
                }
                // 按照度量单位转换实际值
                BigDecimal dataUnitNum = new BigDecimal(predModel.getDataUnit());
                BigDecimal newData = getValueWithDataUnit(dataUnitNum, predValue);
                bgCellList.add(new BGCell(memberMap, newData));
            }
        }
        log.info("{} doWrite datas:{}", LOG_PREFIX, bgCellList);
        // With no collectable cells nothing is saved and no rules run.
        if(CollectionUtils.isEmpty(bgCellList)){
            return;
        }
        SaveRequest request = new SaveRequest(modelId, datasetId, bgCellList);
        SaveBizTemplate saveBizTemplate = SaveBizTemplate.newInstance();
        // Only the cells the save reports as changed are fed to the rule chain, not the whole
        // submitted list.
        List<BGCell> changedCells = saveBizTemplate.doService(request);
        log.info("{} doWrite Save modelId:{} datasetId:{} dataSize:{} cost:{}ms", LOG_PREFIX, modelId, datasetId,
                bgCellList.size(), totalStopwatch.elapsed(TimeUnit.MILLISECONDS));
        totalStopwatch.reset().start();
        // 执行规则链
        RuleExecutionService.getInstance().executeRuleChain(null, datasetId, modelId,
                changedCells, RuleExecuteTypeEnum.FORECAST.getType());
        log.info("{} executeRuleChain modelId:{} datasetId:{} cost:{}ms", LOG_PREFIX, modelId, datasetId,
                totalStopwatch.elapsed(TimeUnit.MILLISECONDS));
    }

    /**
     * 写入分析画布沙盘数据
     * @param modelId 模型id
     * @param datasetId 立方id
     * @param canvasId 分析画布id
     * @param sandboxId 沙盘id
     * @param predModels 预测数据（维度+预测值）
     */
    public void writeToSandboxData(long modelId, long datasetId, long canvasId, long sandboxId,
                                   List<PredModel> predModels){
        AnalysisCanvasBox canvasBox = AnalysisCanvasBoxService.getInstance().load(sandboxId);
        // Converts predictions into change-member maps using the loaded box; canvasId is only used
        // in the log line.
        PredictDataService predictDataService = new PredictDataService(canvasBox, null);
        List<Map<String, Object>> changeMembers = predictDataService.buildChangeMember(modelId, datasetId, predModels);
        log.info("{} modelId:{} datasetId:{} canvasId:{} boxId:{} saveChangeMember datas:{}",
                LOG_PREFIX, modelId, datasetId, canvasId, sandboxId, changeMembers);
        PredictModel predictModel = new PredictModel();
        predictModel.setModel(String.valueOf(modelId));
        predictModel.setDataset(String.valueOf(datasetId));
        predictModel.setChangeMembers(changeMembers);
        // 沙盘预测数据项只会有一条
        CustomItem customItem = new CustomItem();
        // Fixed item id shared with clearSandboxPredData, so each save replaces the single
        // prediction item of the box instead of adding another.
        customItem.setId(String.valueOf(10000L));
        customItem.setC(new JSONObject().fluentPut("predictModel", predictModel));
        PredictItemService predictItemService = new PredictItemService();
        predictItemService.saveDataIntoBox(canvasBox, Collections.singletonList(customItem), null);
    }

    /**
     * 清空沙盘预测数据
     * @param canvasId 分析画布id
     * @param sandboxId 沙盘id
     */
    public void clearSandboxPredData(long canvasId, long sandboxId) {
        // Must match the id used in writeToSandboxData.
        String itemId = String.valueOf(10000L);
        Map<String, AnalysisCanvasBoxData> boxDataMap = AnalysisCanvasBoxDataService.getInstance().querySandboxData(sandboxId, Collections.singletonList(itemId));
        AnalysisCanvasBoxData boxData = boxDataMap.get(itemId);
        if(boxData!=null){
            // Data is reset to an empty JSON object rather than the row being deleted; when the
            // item does not exist this step is skipped but the record is still deleted.
            boxData.setData(new JSONObject().toJSONString());
            AnalysisCanvasBoxDataService.getInstance().save((Collections.singletonList(boxData)));
        }
        // 删除沙盘预测记录
        PredictRecordService.getInstance().deleteCanvasRecord(canvasId, sandboxId);
    }

    /**
     * 计算变化值
     * @param baseDataMap       基础值
     * @param predDataMap       预测值
     * @param canvasDataset     画布数据集
     * @param sortedDimList     有序维度number
     * @return 变化值单元格
     */
    private List<BGCell> calcDiff(Map<MembersKey, BGCell> baseDataMap, Map<MembersKey, BGCell> predDataMap,
                                  AnalysisCanvasDataset canvasDataset, List<String> sortedDimList){
        // 计算预测值与基础值的差值作为变化值
        List<BGCell> changeCells = baseDataMap.entrySet().stream().map(entry -> {
            MembersKey key = entry.getKey();
            BGCell baseData = entry.getValue();
            if (baseData == null) {
                return null;
            }
            BGCell predData = predDataMap.remove(key);
            if (predData == null) {
                return null;
            }
            BigDecimal newData = new BigDecimal(predData.getValue().toString());
            if (baseData.getValue() != null) {
                BigDecimal baseVal = new BigDecimal(baseData.getValue().toString());
                newData = newData.subtract(baseVal);
            }
            // The base cell's own member map is changed to point at the sandbox member built from
            // the short number plus the dataset sequence, and the new cell shares that map.
            baseData.getMemberMap().put(SysDimensionEnum.Sandbox.getNumber(), SysDimensionEnum.Sandbox.getShortNumber()+canvasDataset.getSeq());
            BGCell newCell = new BGCell(baseData.getMemberMap());
            newCell.setValue(newData);
            return newCell;
        }).filter(Objects::nonNull).collect(Collectors.toList());
        // 基础值中不存在的剩余预测值，直接作为变化值
        if (MapUtils.isNotEmpty(predDataMap)) {
            // Leftover predictions are emitted with their full value, with members rebuilt from
            // the key.
            List<BGCell> remainChangeCells = predDataMap.entrySet().stream().map(entry -> {
                MembersKey key = entry.getKey();
                BGCell predData = entry.getValue();
                if (predData == null) {
                    return null;
                }
                Map<String, String> memberMap = transToMemberMap(key.getKeys(), sortedDimList);
                // Keys of the wrong length are dropped silently.
                if (memberMap == null) {
                    return null;
                }
                memberMap.put(SysDimensionEnum.Sandbox.getNumber(), SysDimensionEnum.Sandbox.getShortNumber()+canvasDataset.getSeq());
                BGCell newCell = new BGCell(memberMap);
                newCell.setValue(new BigDecimal(predData.getValue().toString()));
                return newCell;
            }).filter(Objects::nonNull).collect(Collectors.toList());
            if(CollectionUtils.isNotEmpty(remainChangeCells)) {
                changeCells.addAll(remainChangeCells);
            }
        }
        return changeCells;
    }

    /**
     * 将memberKeys中的值转为map（维度number，成员number）
     * @param membersKeys 成员数组，首位之后依次为各维度成员
     * @param sortedDimList 有序维度number
     * @return (维度number，成员number) 当数组长度不等于维度数量加一时，则返回null
     */
    private Map<String, String> transToMemberMap(Object[] membersKeys, List<String> sortedDimList){
        // Index 0 of the key is not a dimension member, so the key must hold exactly one more
        // element than there are dimensions. Example: dimensions [A, B] and key [x, a1, b1] give
        // {A=a1, B=b1}.
        if(membersKeys.length !=(sortedDimList.size()+1)){
            return null;
        }
        Map<String, String> memberMap = new LinkedHashMap<>(sortedDimList.size());
        for(int i = 0; i<sortedDimList.size(); i++){
            String dimNumber = sortedDimList.get(i);
            memberMap.put(dimNumber, membersKeys[i+1].toString());
        }
        return memberMap;
    }

    /**
     * 将数据按照度量单位转换
     * @param unit 度量单位倍数
     * @param value 值
     * @return 按照度量单位转换后的值
     */
    private BigDecimal getValueWithDataUnit(BigDecimal unit, Double value) {
        // A missing unit or value yields null rather than an exception.
        if (value == null || unit == null) {
            return null;
        }
        return BigDecimal.valueOf(value).multiply(unit);
    }


}
