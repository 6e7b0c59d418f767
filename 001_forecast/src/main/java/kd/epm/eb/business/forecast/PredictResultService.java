/*
 * Stores and reads per-cell forecast results in the eb_predict_result entity, where each row
 * carries a forecast record id and a dimension-member hash. A row is built with INIT status by
 * create, claimed by updateDoing (a conditional INIT to DOING update), and finished by update,
 * which saves SUCCESS or FAIL plus the serialized prediction data. After saving, update locks the
 * record row and rolls the record's status up once every row of that record is SUCCESS or FAIL.
 * Reads turn rows into PredictResult through transToResultModel, then into PredModel through
 * transToPredModel, which splits the comma-joined strings back into lists. transToPredModel also
 * maps prediction timestamps to period numbers and, when given a model id, to period names; paged
 * reads use 50 rows per page, ordered by id.
 */
package kd.epm.eb.business.forecast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.business.forecast.ForecastConstants.Status;
import kd.epm.eb.business.forecast.entity.PredictResult;
import kd.epm.eb.business.forecast.helper.PredictHelper;
import kd.epm.eb.business.forecast.model.PredModel;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.period.BgPeriodHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 预估结果处理
 */
public class PredictResultService {
    /**
     * Used only by update, to log a failure before it is rethrown.
     */
    private static final Log log = LogFactory.getLog(PredictResultService.class);
    /**
     * Entity behind every query, delete and save in this class.
     */
    private static final String ENTITY_NAME = "eb_predict_result";
    /**
     * Rows per page for getTotalPage and queryRecordResult; for example, 120 rows give 3 pages.
     */
    private static final int PAGE_SIZE = 50;
    /**
     * Columns selected for full reads; transToResultModel reads each of these names, so a field
     * read there must also be listed here.
     */
    private static final String ALL_FIELD = "id, name, dimhash, recordid, entity, account, members, dimview, dataunit," +
            " periodtype,  metric, predindex, preddata, fitdata, sampleindex, sampledata," +
            " confidencemin, confidencemax, corr, status, reason, modifierid, modifydate";
    /**
     * Holder class: INSTANCE is built when getInstance first touches InnerClass, and JVM class
     * initialization makes that happen once.
     */
    private static class InnerClass {
        private final static PredictResultService INSTANCE = new PredictResultService();
    }

    /**
     * The class holds no state beyond constants, so all callers share this one instance.
     */
    public static PredictResultService getInstance(){
        return InnerClass.INSTANCE;
    }

    /**
     * The private constructor leaves getInstance as the only way to get an instance.
     */
    private PredictResultService(){
    }

    /**
     * 某次预测尝试总数
     */
    public int queryAllCount(long recordId) {
        QFilter qFilter = new QFilter("recordid", "=", recordId);
        // Loads every matching id and counts the rows in memory; getTotalCount gets the same
        // number with a count(1) query.
        DynamicObjectCollection count = QueryServiceHelper.query(ENTITY_NAME, "id", qFilter.toArray());
        return count.size();
    }

    /**
     * 某次预测试尝试中成功条数
     */
    public int queryCompleteCount(long recordId) {
        // Rows still in INIT or DOING, or ending in FAIL, are not counted.
        QFilter qFilter = new QFilter("recordid", "=", recordId)
                .and("status", "=", Status.SUCCESS.getValue());
        DynamicObjectCollection count = QueryServiceHelper.query(ENTITY_NAME, "id", qFilter.toArray());
        return count.size();
    }

    /**
     * 根据id查询预估结果。若id为空，返回空数组
     */
    public List<PredModel> query(List<Long> ids){
        // A null or empty list returns early, so no "in" filter is built without values.
        if(CollectionUtils.isEmpty(ids)){
            return Collections.emptyList();
        }
        QFilter qFilter = new QFilter("id", "in", ids);
        DynamicObjectCollection dyObjs = QueryServiceHelper.query(
                ENTITY_NAME, ALL_FIELD, new QFilter[]{qFilter});
        if(CollectionUtils.isEmpty(dyObjs)){
            return Collections.emptyList();
        }
        // The model id passed is null, so period names are not filled in; period numbers still
        // are.
        return dyObjs.stream()
                .map(dyObj -> transToPredModel(null, transToResultModel(dyObj)))
                .collect(Collectors.toList());
    }

    /**
     * 获取某个维度成员唯一标识的预估记录
     */
    public PredModel queryByDimHash(Long modelId, long recordId, long dimHashId) {
        // The row is found by its hash and record id together; queryOne returns a single row.
        QFilter qFilter = new QFilter("dimhash", "=", dimHashId)
                .and("recordid", "=", recordId);
        DynamicObject dyObj = QueryServiceHelper.queryOne(
                ENTITY_NAME, ALL_FIELD, new QFilter[]{qFilter});
        if(dyObj != null){
            // Callers get null when no row matches and must check for it.
            return transToPredModel(modelId, transToResultModel(dyObj));
        }
        return null;
    }

    /**
     * 查询某次预估结果中成功的数据
     */
    public DynamicObjectCollection querySuccessResult(long recordId) {
        QFilter qFilter = new QFilter("recordid", "=", recordId)
                .and("status", "=", Status.SUCCESS.getValue());
        // Only id and dimhash are selected, and the raw rows are returned without conversion.
        return QueryServiceHelper.query(ENTITY_NAME, "id, dimhash", new QFilter[]{qFilter});
    }

    /**
     * 某次预测尝试是否还有下一页
     */
    public boolean hasNextPage(long recordId, int currPage) {
        // Pages are 1-based: with 3 pages, currPage 2 gives true and currPage 3 gives false; a
        // record with no rows has 0 pages, so page 1 gives false.
        int totalPage = getTotalPage(recordId);
        return currPage < totalPage;
    }

    /**
     * 某次预测尝试总页数
     */
    public int getTotalPage(long recordId){
        int totalCount = getTotalCount(recordId);
        // Ceiling division: 101 rows give 101/50 = 2 with remainder 1, so 3 pages; 100 rows give 2
        // pages; 0 rows give 0 pages.
        return (totalCount % PAGE_SIZE == 0) ? (totalCount / PAGE_SIZE) : (totalCount / PAGE_SIZE + 1);
    }

    /**
     * 某次预测尝试总数
     */
    public int getTotalCount(long recordId) {
        // 查询总条数，根据 recordId 过滤。
        QFilter qFilter = new QFilter("recordid", "=", recordId);
        ORM orm = ORM.create();
        int count = 0;
        // The count(1) aggregate yields one row, so the loop below keeps that row's value.
        DataSet ds = orm.queryDataSet(ENTITY_NAME, ENTITY_NAME, "count(1) as count", new QFilter[]{qFilter});
        // A null dataset is reported as zero rows.
        if(ds == null){
            return count;
        }
        while (ds.hasNext()){
            Row row = ds.next();
            count = row.getInteger("count");
        }
        ds.close();
        return count;
    }

    /**
     * 根据 recordId 分页查询预估记录结果。如果分页数据为空，则返回 空数组。
     */
    public List<PredModel> queryRecordResult(Long modelId, long recordId, int page) {
        // 根据 recordId, 分页查询。
        QFilter qFilter = new QFilter("recordid", "=", recordId);
        ORM orm = ORM.create();
        // Rows are ordered by id so pages stay stable between calls; page 3 skips (3-1)*50 = 100
        // rows and takes the next 50.
        DataSet ds = orm.queryDataSet(ENTITY_NAME, ENTITY_NAME, ALL_FIELD, new QFilter[]{qFilter},
                "id", (page - 1) * PAGE_SIZE, PAGE_SIZE);
        if(ds == null){
            return Collections.emptyList();
        }
        // The rows are copied into a collection before the dataset is closed, so the stream below
        // does not depend on the open dataset.
        DynamicObjectCollection rows = orm.toPlainDynamicObjectCollection(ds);
        ds.close();
        // 行 数据转换成预估模型
        return rows.stream()
                .map(dyObj -> transToPredModel(modelId, transToResultModel(dyObj)))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Deletes every result row of the listed records; the list goes straight into an "in" filter.
     */
    public void deleteByRecord(List<Long> recordList) {
        QFilter qFilter = new QFilter("recordid", "in", recordList);
        DeleteServiceHelper.delete(ENTITY_NAME, qFilter.toArray());
    }

    /**
     * 生成预测结果{@link DynamicObject}数据传输用；
     * resultId 数据库的id传进来
     */
    public DynamicObject create(long recordId, long resultId, String name, List<Dimension> dimensionList,
                                Map<String, String> cellDimMap, String dimView, BigDecimal dataUnit) {
        // 构建维度成员唯一标识
        Pair<Long, String> pair = PredictHelper.genDimMemHash(dimensionList, cellDimMap);
        // The left value is the hash that later lookups pair with the record id; the right value
        // is the member string stored in members, which transToPredModel splits back on commas.
        Long dimHashId = pair.getLeft();
        String cellMembers = pair.getRight();

        // 构建数据库实体对象
        PredictResult resultModel = new PredictResult();
        // The caller supplies the database id, and packageDynamicObject writes it onto the new
        // object.
        resultModel.setId(resultId);
        resultModel.setRecordId(recordId);
        resultModel.setDimHash(dimHashId);
        resultModel.setName(name);
        // Entity and account come from cellDimMap under the system dimension numbers and are null
        // when a key is absent.
        resultModel.setEntity(cellDimMap.get(SysDimensionEnum.Entity.getNumber()));
        resultModel.setAccount(cellDimMap.get(SysDimensionEnum.Account.getNumber()));
        resultModel.setMembers(cellMembers);
        resultModel.setDimView(dimView);
        // dataUnit must be non-null, because toString is called on it.
        resultModel.setDataUnit(dataUnit.toString());

        // With isNew true, the object is new and its status is INIT; it is returned unsaved, and
        // the caller persists it.
        return packageDynamicObject(resultModel, true);
    }

    /**
     * 修改该行预估状态为进行中
     */
    public boolean updateDoing(long recordId, long dimHashId) {
        // TX.required joins a running transaction or starts a new one.
        try(TXHandle tx = TX.required()){
            try {
                // The update applies only while the row is still INIT, so when two callers race
                // for the same cell only one sees a count above zero. Rows already DOING or
                // finished, or rows that do not exist, return false.
                int result = DB.update(BgBaseConstant.epm, "update t_eb_predict_result set fstatus = ? where frecordid = ? and fdimhash = ? and fstatus = ?",
                        new Object[]{ForecastConstants.Status.DOING.getValue(), recordId, dimHashId, ForecastConstants.Status.INIT.getValue()});
                return result > 0;
            }catch (Throwable e){
                // The transaction is rolled back, and the error is rethrown as KDBizException
                // carrying only the message.
                tx.markRollback();
                throw new KDBizException(e.getMessage());
            }
        }
    }

    /**
     * 取消执行中的任务
     */
    public void cancel(long recordId, String reason){
        // Sets every row of the record to FAIL with the given reason, whatever its current status,
        // including rows already SUCCESS. The reason is not truncated, and the record's own status
        // is not changed here.
        DB.update(BgBaseConstant.epm, "update t_eb_predict_result set fstatus = ?, freason = ? where frecordid = ?" ,
                new Object[]{ForecastConstants.Status.FAIL.getValue(), reason, recordId});
    }

    /**
     * 根据结果更新预测方格
     */
    public void update(long recordId, long dimHashId, PredModel predModel, Status status, String reason){
        // 根据维度成员唯一标识，查询当前结果的所有对象
        QFilter qFilter = new QFilter("dimhash", "=", dimHashId)
                .and("recordid", "=", recordId);
        // The row is read before the transaction and the lock below.
        DynamicObject dyObj = QueryServiceHelper.queryOne(
                ENTITY_NAME, ALL_FIELD, new QFilter[]{qFilter});
        // When no row matches, the method returns without saving anything or touching the record
        // status.
        if(Objects.isNull(dyObj)){
            return;
        }
        PredictResult resultModel = transToResultModel(dyObj);
        resultModel.setStatus(status.getValue());
        // A null reason is stored as an empty string.
        if(reason == null){
            reason = "";
        }
        // Reasons over 100 characters are cut to their first 100; for example, 150 characters
        // become 100.
        if(reason.length() > 100){
            reason = reason.substring(0, 100);
        }
        resultModel.setReason(reason);
        // Prediction data is copied only on SUCCESS; for any other status, the row keeps the data
        // it already had.
        if(status == Status.SUCCESS){
            transToResultModel(predModel, resultModel);
        }
        try(TXHandle tx = TX.required()) {
            try {
                // Locks the record's row first, so the rows of one record finish one transaction
                // after another and the check below sees the status the others saved.
                DB.queryDataSet("lockPredictRecord", BgBaseConstant.epm,
                        "select fid from t_eb_predict_record where fid = ? for update", new Object[]{recordId}).close();
                // 数据库更新
                DynamicObject resultObj = packageDynamicObject(resultModel, false);
                // Because isNew is false, packageDynamicObject loads the stored row by id,
                // overwrites every field, and stamps the current user and time.
                SaveServiceHelper.save(new DynamicObject[]{resultObj});

                // 更新完成后，更新状态。如果本次预测任务的所有行都处于成功或失败, 更新任务状态。
                QFilter recordFilter = new QFilter("recordid", "=", recordId);
                // All rows of the record are reloaded inside the same transaction, so the row just
                // saved is counted with its new status.
                DynamicObjectCollection resultObjects =
                        QueryServiceHelper.query(ENTITY_NAME, ALL_FIELD, new QFilter[]{recordFilter});
                // A record is finished only when no row is left in INIT or DOING.
                boolean allFinish = resultObjects.stream().allMatch(r ->
                        ForecastConstants.Status.SUCCESS.getValue().equals(r.getString("status"))
                                || ForecastConstants.Status.FAIL.getValue().equals(r.getString("status"))
                );
                if(allFinish){
                    Status recordStatus = Status.SUCCESS;
                    // A single failed row marks the whole record FAIL; for example, 9 SUCCESS rows
                    // and 1 FAIL row give FAIL.
                    if(resultObjects.stream().anyMatch(r ->
                            Status.FAIL.getValue().equals(r.getString("status")))){
                        recordStatus = Status.FAIL;
                    }
                    // 更新状态
                    PredictRecordService.getInstance().updateStatus(recordId, recordStatus);
                }
            }catch (Throwable e){
                // Rolling back undoes both the row save and any record status change; the error is
                // logged and then rethrown.
                tx.markRollback();
                log.error(e.getMessage(), e);
                throw new KDBizException(e.getMessage());
            }
        }

    }

    /**
     * A null predModel leaves the result model's data fields untouched; the status and reason set
     * by the caller still apply.
     */
    private void transToResultModel(PredModel predModel, PredictResult resultModel){
        if(predModel == null){
            return;
        }
        // The order mae, mse, rmse, r2 is relied on by transToPredModel, which reads the parts
        // back by position 0 to 3.
        String metric = predModel.getMae()+","+predModel.getMse()+","+predModel.getRmse()+","+predModel.getR2();
        // periodType is unboxed by longValue below, so it must be non-null.
        Integer periodType = predModel.getPeriodType();
        // Each list is joined with commas, and a null list becomes an empty string; a null element
        // becomes the text "null", which transToPredModel reads back as null.
        String predIndex = predModel.getPredIndexList() == null ? "" : predModel.getPredIndexList().stream()
                .map(String::valueOf).collect(Collectors.joining(","));
        String predData = predModel.getPredDataList() == null ? "" : predModel.getPredDataList().stream()
                .map(String::valueOf).collect(Collectors.joining(","));
        String fitData = predModel.getFitDataList() == null ? "" : predModel.getFitDataList().stream()
                .map(String::valueOf).collect(Collectors.joining(","));
        String sampleIndex = predModel.getSampleIndexList() == null ? "" : predModel.getSampleIndexList().stream()
                .map(String::valueOf).collect(Collectors.joining(","));
        String sampleData = predModel.getSampleDataList() == null ? "" : predModel.getSampleDataList().stream()
                .map(String::valueOf).collect(Collectors.joining(","));
        String confidenceMin = predModel.getConfidenceMinList() == null ? "" : predModel.getConfidenceMinList().stream()
                .map(String::valueOf).collect(Collectors.joining(","));
        String confidenceMax = predModel.getConfidenceMaxList() == null ? "" : predModel.getConfidenceMaxList().stream()
                .map(String::valueOf).collect(Collectors.joining(","));
        // Correlations are stored as JSON array text and read back with JSON.parseArray.
        String corr = predModel.getCorrList() == null ? "" : JSON.toJSONString(predModel.getCorrList());

        resultModel.setMetric(metric);
        resultModel.setPeriodType(periodType.longValue());
        resultModel.setPredIndex(predIndex);
        resultModel.setPredData(predData);
        resultModel.setFitData(fitData);
        resultModel.setSampleIndex(sampleIndex);
        resultModel.setSampleData(sampleData);
        resultModel.setConfidenceMin(confidenceMin);
        resultModel.setConfidenceMax(confidenceMax);
        resultModel.setCorr(corr);
    }

    /**
     * A null input gives a null result.
     */
    private PredModel transToPredModel(Long modelId, PredictResult resultModel){
        if(resultModel == null){
            return null;
        }
        PredModel model = new PredModel();
        model.setId(String.valueOf(resultModel.getId()));
        model.setDimHash(String.valueOf(resultModel.getDimHash()));
        model.setName(resultModel.getName());
        model.setDataUnit(resultModel.getDataUnit());
        model.setStatus(resultModel.getStatus());
        model.setReason(resultModel.getReason());

        // Only SUCCESS rows are parsed; rows with any other status return only id, hash, name,
        // data unit, status and reason, and their lists stay unset.
        if(ForecastConstants.Status.SUCCESS.getValue().equals(resultModel.getStatus())) {
            // 4位，mae, mse, rmse, r2
            String[] metrics = resultModel.getMetric().split(",");
            int periodType = resultModel.getPeriodType().intValue();
            String mae = metrics[0];
            String mse = metrics[1];
            String rmse = metrics[2];
            String r2 = metrics[3];
            // A blank stored string leaves an empty immutable list.
            List<Double> confidenceMinList = Collections.emptyList();
            if (StringUtils.isNotBlank(resultModel.getConfidenceMin())) {
                confidenceMinList = Arrays.stream(resultModel.getConfidenceMin().split(",")).map(v -> {
                            // Blank or "null" entries become null elements so positions stay
                            // aligned; for example, "1.5,null,2" gives [1.5, null, 2.0].
                            if(StringUtils.isNotBlank(v) && !"null".equalsIgnoreCase(v)) {
                                return Double.parseDouble(v);
                            } else {
                                return null;
                            }
                        }).collect(Collectors.toList());
            }
            List<Double> confidenceMaxList = Collections.emptyList();
            if (StringUtils.isNotBlank(resultModel.getConfidenceMax())) {
                confidenceMaxList = Arrays.stream(resultModel.getConfidenceMax().split(",")).map(v -> {
                    if(StringUtils.isNotBlank(v) && !"null".equalsIgnoreCase(v)) {
                        return Double.parseDouble(v);
                    } else {
                        return null;
                    }
                }).collect(Collectors.toList());
            }
            List<Double> predDataList = Collections.emptyList();
            if (StringUtils.isNotBlank(resultModel.getPredData())) {
                predDataList = Arrays.stream(resultModel.getPredData().split(",")).map(v -> {
                    if(StringUtils.isNotBlank(v) && !"null".equalsIgnoreCase(v)) {
                        return Double.parseDouble(v);
                    } else {
                        return null;
                    }
                }).collect(Collectors.toList());
            }
            List<Long> predIndexList = Collections.emptyList();
            if (StringUtils.isNotBlank(resultModel.getPredIndex())) {
                predIndexList = Arrays.stream(resultModel.getPredIndex().split(",")).map(v -> {
                    if(StringUtils.isNotBlank(v) && !"null".equalsIgnoreCase(v)) {
                        return Long.parseLong(v);
                    } else {
                        return null;
                    }
                }).collect(Collectors.toList());
            }
            List<Double> fitDataList = Collections.emptyList();
            if (StringUtils.isNotBlank(resultModel.getFitData())) {
                fitDataList = Arrays.stream(resultModel.getFitData().split(",")).map(v -> {
                    if(StringUtils.isNotBlank(v) && !"null".equalsIgnoreCase(v)) {
                        return Double.parseDouble(v);
                    } else {
                        return null;
                    }
                }).collect(Collectors.toList());
            }
            List<Double> sampleDataList = Collections.emptyList();
            if (StringUtils.isNotBlank(resultModel.getSampleData())) {
                sampleDataList = Arrays.stream(resultModel.getSampleData().split(",")).map(v -> {
                    if(StringUtils.isNotBlank(v) && !"null".equalsIgnoreCase(v)) {
                        return Double.parseDouble(v);
                    } else {
                        return null;
                    }
                }).collect(Collectors.toList());
            }
            List<Long> sampleIndexList = Collections.emptyList();
            if (StringUtils.isNotBlank(resultModel.getSampleIndex())) {
                sampleIndexList = Arrays.stream(resultModel.getSampleIndex().split(",")).map(v -> {
                    if(StringUtils.isNotBlank(v) && !"null".equalsIgnoreCase(v)) {
                        return Long.parseLong(v);
                    } else {
                        return null;
                    }
                }).collect(Collectors.toList());
            }
            List<String> members = Collections.emptyList();
            if (StringUtils.isNotBlank(resultModel.getMembers())) {
                // Members are split on commas with no trimming.
                members = Arrays.stream(resultModel.getMembers().split(",")).collect(Collectors.toList());
            }
            List<JSONObject> corrList = Collections.emptyList();
            if(StringUtils.isNotBlank(resultModel.getCorr())){
                corrList = JSON.parseArray(resultModel.getCorr(), JSONObject.class);
            }
            // dimview holds a JSON object; each of its values is converted with IDUtils.toLong
            // into a map keyed by the object's keys.
            Map<String, Long> dimViewMap = new HashMap<>(16);
            if(StringUtils.isNotBlank(resultModel.getDimView())){
                JSONObject jsonObject = JSON.parseObject(resultModel.getDimView());
                dimViewMap = jsonObject.entrySet().stream()
                        .collect(Collectors.toMap(Map.Entry::getKey, e -> IDUtils.toLong(e.getValue())));
            }
            model.setPeriodType(periodType);
            model.setMae(mae);
            model.setMse(mse);
            model.setRmse(rmse);
            model.setR2(r2);
            model.setConfidenceMinList(confidenceMinList);
            model.setConfidenceMaxList(confidenceMaxList);
            model.setPredDataList(predDataList);
            model.setPredIndexList(predIndexList);
            // Period numbers are derived from the timestamps in predIndexList, using the row's
            // period type.
            model.setPredIndexNumberList(transTime2PeriodNumber(predIndexList, periodType));
            model.setFitDataList(fitDataList);
            model.setSampleDataList(sampleDataList);
            model.setSampleIndexList(sampleIndexList);
            model.setMembers(members);
            model.setDimViewMap(dimViewMap);
            model.setCorrList(corrList);
            // 日期从缓存中翻译出来
            if(modelId != null) {
                // Names need the model cache, so without a model id the name list stays unset.
                model.setPredIndexNameList(transPeriodName(modelId, model.getPredIndexNumberList()));
            }
        }

        return model;
    }

    /**
     * 预测区间数据值，由时间类型转换成周期编码。m,s,q,y
     */
    private List<String> transTime2PeriodNumber(List<Long> predIndex, int type){
        // One Calendar in the default time zone is reused for every timestamp in the stream.
        Calendar c = Calendar.getInstance();
        return predIndex.stream().map(v -> {
            c.setTimeInMillis(v);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH) + 1;
            int period = 0;
            BgPeriodHelper.PeriodType periodType;
            // Type 1 uses period 0, type 2 a half year, type 3 a quarter, and any other type the
            // month itself. For example, an August timestamp with type 3 gives month 8, which is
            // above 6 and not above 9, so period 3.
            switch (type) {
                case 1:
                    periodType = BgPeriodHelper.PeriodType.of(type, year, period);
                    break;
                case 2:
                    // Months 1 to 6 give half 1, and months 7 to 12 give half 2.
                    period = month <= 6 ? 1 : 2;
                    periodType = BgPeriodHelper.PeriodType.of(type, year, period);
                    break;
                case 3:
                    period = month <= 3 ? 1 : (month <= 6) ? 2 : (month <= 9 ? 3 : 4);
                    periodType = BgPeriodHelper.PeriodType.of(type, year, period);
                    break;
                default:
                    // Here the month number 1 to 12 is passed through as the period.
                    periodType = BgPeriodHelper.PeriodType.of(type, year, month);
                    break;
            }
            return BgPeriodHelper.toPeriodNumber(periodType);
        }).collect(Collectors.toList());
    }

    /**
     * 预测数据值，由期间编码切换成名称。期间维度的成员名称会变化，实时查询展示。
     */
    private List<String> transPeriodName(long modelId, List<String> numberList){
        // Each number is looked up as a member of the model's budget period dimension; a number
        // with no member yields an empty name, so the list keeps one entry per number.
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        return numberList.stream().map(v -> {
            Member member = modelCache.getMember(SysDimensionEnum.BudgetPeriod.getNumber(), v);
            return member == null ? "" : member.getName();
        }).collect(Collectors.toList());
    }

    /**
     * {@link DynamicObject} 转换成 {@link PredictResult}
     */
    private PredictResult transToResultModel(DynamicObject dynamicObject){
        // Every column read here must be among the selected fields, which is why full reads use
        // ALL_FIELD.
        PredictResult model = new PredictResult();
        model.setId(dynamicObject.getLong("id"));
        model.setDimHash(dynamicObject.getLong("dimhash"));
        model.setRecordId(dynamicObject.getLong("recordid"));
        model.setName(dynamicObject.getString("name"));
        model.setEntity(dynamicObject.getString("entity"));
        model.setAccount(dynamicObject.getString("account"));
        model.setMembers(dynamicObject.getString("members"));
        model.setDimView(dynamicObject.getString("dimview"));
        model.setDataUnit(dynamicObject.getString("dataunit"));
        model.setPeriodType(dynamicObject.getLong("periodtype"));
        model.setMetric(dynamicObject.getString("metric"));
        model.setPredIndex(dynamicObject.getString("predindex"));
        model.setPredData(dynamicObject.getString("preddata"));
        model.setFitData(dynamicObject.getString("fitdata"));
        model.setSampleIndex(dynamicObject.getString("sampleindex"));
        model.setSampleData(dynamicObject.getString("sampledata"));
        model.setConfidenceMin(dynamicObject.getString("confidencemin"));
        model.setConfidenceMax(dynamicObject.getString("confidencemax"));
        model.setCorr(dynamicObject.getString("corr"));
        model.setStatus(dynamicObject.getString("status"));
        model.setReason(dynamicObject.getString("reason"));
        model.setModifierId(dynamicObject.getLong("modifierid"));
        model.setModifyDate(dynamicObject.getDate("modifydate"));
        return model;
    }

    /**
     * {@link PredictResult} 转换成 {@link DynamicObject}
     */
    private DynamicObject packageDynamicObject(PredictResult model, boolean isNew) {
        // The id comes from the model: a new object takes it directly, and an existing row is
        // loaded by it.
        Long id = model.getId();
        DynamicObject dynamicObject;
        String status;
        if(isNew){
            dynamicObject = BusinessDataServiceHelper.newDynamicObject(ENTITY_NAME);
            // 新数据。初始状态为未执行
            status = Status.INIT.getValue();
        }else{
            // For updates, the stored object is loaded so that the save below writes to the
            // existing row.
            dynamicObject = BusinessDataServiceHelper.loadSingle(id, ENTITY_NAME);
            // 执行结果
            status = model.getStatus();
        }


        // The id is set explicitly, so a new row is saved under the id the caller supplied.
        dynamicObject.set("id", id);
        dynamicObject.set("dimhash", model.getDimHash());
        dynamicObject.set("recordid", model.getRecordId());
        dynamicObject.set("name", model.getName());
        dynamicObject.set("entity", model.getEntity());
        dynamicObject.set("account", model.getAccount());
        dynamicObject.set("members", model.getMembers());
        // 可以预估的维度
        dynamicObject.set("dimview", model.getDimView());
        dynamicObject.set("dataunit", model.getDataUnit());
        dynamicObject.set("periodtype", model.getPeriodType());
        dynamicObject.set("metric", model.getMetric());
        dynamicObject.set("predindex", model.getPredIndex());
        dynamicObject.set("preddata", model.getPredData());
        dynamicObject.set("fitdata", model.getFitData());
        dynamicObject.set("sampleindex", model.getSampleIndex());
        dynamicObject.set("sampledata", model.getSampleData());
        dynamicObject.set("confidencemin", model.getConfidenceMin());
        dynamicObject.set("confidencemax", model.getConfidenceMax());
        dynamicObject.set("corr", model.getCorr());
        // The status comes from the branch above, so a new row is always INIT, whatever the model
        // carries.
        dynamicObject.set("status", status);
        dynamicObject.set("reason", model.getReason());
        // Modifier and modify date are always set to the current user and current time, never
        // taken from the model.
        dynamicObject.set("modifierid", RequestContext.get().getCurrUserId());
        dynamicObject.set("modifydate", TimeServiceHelper.now());
        return dynamicObject;
    }

}
