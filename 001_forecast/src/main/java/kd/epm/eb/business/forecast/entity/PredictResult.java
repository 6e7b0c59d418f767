/*
 * Mutable bean for one forecast result row tied to a forecast record. It holds the dimension
 * combination it forecasts, the data unit and period type, and the fit metrics. The forecast,
 * fitted, sample and confidence series are each held as a single string, alongside status, reason
 * and modifier details. PredModel carries the same kinds of data, mostly as lists and typed
 * values.
 */
package kd.epm.eb.business.forecast.entity;

import java.util.Date;

/**
 * 预测结果行（eb_predict_result）
 */
public class PredictResult {

    /**
     * Primary key of the result row. PredictRecordService.deleteCanvasRecord deletes results by
     * their record ids before it deletes the records.
     */
    private Long id;
    /**
     * 所属预测记录
     */
    private Long recordId;
    /**
     * 维度成员唯一标识
     */
    private Long dimHash;
    private String name;
    private String entity;
    private String account;
    /**
     * 非期间维度成员，逗号分隔
     */
    private String members;
    /**
     * 维度视图 json
     */
    private String dimView;
    private String dataUnit;
    /**
     * Stored as Long, while PredModel holds periodType as Integer and dimHash as String, so values
     * moving between the two classes need conversion.
     */
    private Long periodType;
    /**
     * mae,mse,rmse,r2
     */
    private String metric;
    /**
     * predIndex through confidenceMax each hold a whole series in one string, where PredModel
     * keeps the same series as lists; metric likewise packs into one field the four values
     * PredModel keeps as separate strings.
     */
    private String predIndex;
    private String predData;
    private String fitData;
    private String sampleIndex;
    private String sampleData;
    private String confidenceMin;
    private String confidenceMax;
    /**
     * json 数组
     */
    private String corr;
    /**
     * ForecastConstants.Status 的值
     */
    private String status;
    /**
     * Free text that goes with status; PredModel has a matching reason string.
     */
    private String reason;
    private Long modifierId;
    /**
     * The setter stores the caller's Date object itself, so later changes to that object show
     * through getModifyDate.
     */
    private Date modifyDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public Long getDimHash() {
        return dimHash;
    }

    public void setDimHash(Long dimHash) {
        this.dimHash = dimHash;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public String getDimView() {
        return dimView;
    }

    public void setDimView(String dimView) {
        this.dimView = dimView;
    }

    public String getDataUnit() {
        return dataUnit;
    }

    public void setDataUnit(String dataUnit) {
        this.dataUnit = dataUnit;
    }

    public Long getPeriodType() {
        return periodType;
    }

    public void setPeriodType(Long periodType) {
        this.periodType = periodType;
    }

    public String getMetric() {
        return metric;
    }

    public void setMetric(String metric) {
        this.metric = metric;
    }

    public String getPredIndex() {
        return predIndex;
    }

    public void setPredIndex(String predIndex) {
        this.predIndex = predIndex;
    }

    public String getPredData() {
        return predData;
    }

    public void setPredData(String predData) {
        this.predData = predData;
    }

    public String getFitData() {
        return fitData;
    }

    public void setFitData(String fitData) {
        this.fitData = fitData;
    }

    public String getSampleIndex() {
        return sampleIndex;
    }

    public void setSampleIndex(String sampleIndex) {
        this.sampleIndex = sampleIndex;
    }

    public String getSampleData() {
        return sampleData;
    }

    public void setSampleData(String sampleData) {
        this.sampleData = sampleData;
    }

    public String getConfidenceMin() {
        return confidenceMin;
    }

    public void setConfidenceMin(String confidenceMin) {
        this.confidenceMin = confidenceMin;
    }

    public String getConfidenceMax() {
        return confidenceMax;
    }

    public void setConfidenceMax(String confidenceMax) {
        this.confidenceMax = confidenceMax;
    }

    public String getCorr() {
        return corr;
    }

    public void setCorr(String corr) {
        this.corr = corr;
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

    public Long getModifierId() {
        return modifierId;
    }

    public void setModifierId(Long modifierId) {
        this.modifierId = modifierId;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }
}
