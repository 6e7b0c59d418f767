/*
 * Mutable bean for the forecast of one dimension combination, in the form PredictDataService reads
 * it. It holds identity and status fields, fit metrics as separate strings, a period type, and
 * per-period lists for the forecast. It also carries sample series, fitted values and confidence
 * bounds, the non-period members in dataset order, a view per dimension, and correlation objects.
 * PredictDataService takes the i-th entries of predIndexNumberList and predDataList together, so
 * those two lists must line up.
 */
package kd.epm.eb.business.forecast.model;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 预测模型：一个维度组合的预测结果
 */
public class PredModel {

    private String id;
    /**
     * Kept as a string here, while PredictResult stores dimHash as a Long.
     */
    private String dimHash;
    private String name;
    /**
     * 数据单位倍数，如 1000
     */
    private String dataUnit;
    /**
     * A free string here; PredictResult documents its status field as a ForecastConstants.Status
     * value.
     */
    private String status;
    private String reason;
    /**
     * Fit metrics as four separate strings; PredictResult packs them into a single metric field in
     * the order mae, mse, rmse, r2.
     */
    private String mae;
    private String mse;
    private String rmse;
    private String r2;
    /**
     * 期间类型：0 月，1 年，2 半年，3 季度
     */
    private Integer periodType;
    /**
     * 预测期间的时间毫秒值
     */
    private List<Long> predIndexList;
    /**
     * One forecast per period, read at the same index as predIndexNumberList. A null entry means
     * that period has no forecast, and PredictDataService skips it.
     */
    private List<Double> predDataList;
    /**
     * 预测期间编码
     */
    private List<String> predIndexNumberList;
    /**
     * 预测期间名称
     */
    private List<String> predIndexNameList;
    private List<Double> fitDataList;
    private List<Long> sampleIndexList;
    private List<Double> sampleDataList;
    private List<Double> confidenceMinList;
    private List<Double> confidenceMaxList;
    /**
     * 非期间维度成员，按数据集维度顺序
     */
    private List<String> members;
    /**
     * Each entry maps a string key to a Long view id; PredictResult keeps the dimension views as
     * JSON text in dimView.
     */
    private Map<String, Long> dimViewMap;
    /**
     * fastjson objects; PredictResult keeps correlations as a JSON array string in corr.
     */
    private List<JSONObject> corrList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDimHash() {
        return dimHash;
    }

    public void setDimHash(String dimHash) {
        this.dimHash = dimHash;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * PredictDataService builds a BigDecimal from this value, so it must be numeric text when a
     * forecast is turned into cell changes.
     */
    public String getDataUnit() {
        return dataUnit;
    }

    public void setDataUnit(String dataUnit) {
        this.dataUnit = dataUnit;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getMae() {
        return mae;
    }

    public void setMae(String mae) {
        this.mae = mae;
    }

    public String getMse() {
        return mse;
    }

    public void setMse(String mse) {
        this.mse = mse;
    }

    public String getRmse() {
        return rmse;
    }

    public void setRmse(String rmse) {
        this.rmse = rmse;
    }

    public String getR2() {
        return r2;
    }

    public void setR2(String r2) {
        this.r2 = r2;
    }

    public Integer getPeriodType() {
        return periodType;
    }

    public void setPeriodType(Integer periodType) {
        this.periodType = periodType;
    }

    public List<Long> getPredIndexList() {
        return predIndexList;
    }

    public void setPredIndexList(List<Long> predIndexList) {
        this.predIndexList = predIndexList;
    }

    public List<Double> getPredDataList() {
        return predDataList;
    }

    public void setPredDataList(List<Double> predDataList) {
        this.predDataList = predDataList;
    }

    /**
     * PredictDataService loops over this list, so its size sets the greatest number of cells one
     * model can produce.
     */
    public List<String> getPredIndexNumberList() {
        return predIndexNumberList;
    }

    public void setPredIndexNumberList(List<String> predIndexNumberList) {
        this.predIndexNumberList = predIndexNumberList;
    }

    public List<String> getPredIndexNameList() {
        return predIndexNameList;
    }

    public void setPredIndexNameList(List<String> predIndexNameList) {
        this.predIndexNameList = predIndexNameList;
    }

    public List<Double> getFitDataList() {
        return fitDataList;
    }

    public void setFitDataList(List<Double> fitDataList) {
        this.fitDataList = fitDataList;
    }

    public List<Long> getSampleIndexList() {
        return sampleIndexList;
    }

    public void setSampleIndexList(List<Long> sampleIndexList) {
        this.sampleIndexList = sampleIndexList;
    }

    public List<Double> getSampleDataList() {
        return sampleDataList;
    }

    public void setSampleDataList(List<Double> sampleDataList) {
        this.sampleDataList = sampleDataList;
    }

    public List<Double> getConfidenceMinList() {
        return confidenceMinList;
    }

    public void setConfidenceMinList(List<Double> confidenceMinList) {
        this.confidenceMinList = confidenceMinList;
    }

    public List<Double> getConfidenceMaxList() {
        return confidenceMaxList;
    }

    public void setConfidenceMaxList(List<Double> confidenceMaxList) {
        this.confidenceMaxList = confidenceMaxList;
    }

    /**
     * The list may be shorter than the dataset's non-period dimensions: PredictDataService fills
     * the missing ones with none members and ignores any extras.
     */
    public List<String> getMembers() {
        return members;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    public Map<String, Long> getDimViewMap() {
        return dimViewMap;
    }

    public void setDimViewMap(Map<String, Long> dimViewMap) {
        this.dimViewMap = dimViewMap;
    }

    public List<JSONObject> getCorrList() {
        return corrList;
    }

    public void setCorrList(List<JSONObject> corrList) {
        this.corrList = corrList;
    }
}
