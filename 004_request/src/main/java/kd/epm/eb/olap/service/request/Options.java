/*
 * Carries the Boolean switches of one OLAP request as a serializable object, with defaults set
 * when it is built and each switch read or changed through its own getter and setter.
 */
package kd.epm.eb.olap.service.request;

import java.io.Serializable;

public class Options implements Serializable {

	private static final long serialVersionUID = -7158281699536715516L;

	/**
	 * Every flag but isReportExport gets its default here: aggregation and the filter rule are on,
	 * the rest are off.
	 */
	public Options(){
		this.useAlgoAgg = false;
		this.useAnalysis = false;
		this.isAnalysisView = false;
		this.isNeedFilterRule = true;
		this.isAgg = true;
		this.onlyCalc = false;
		this.skipTrust = false;
	}
	
	
	/**
	 * 使用算法进行聚合
	 */
	private Boolean useAlgoAgg;

	/**
	 * 使用智能分析
	 */
	private Boolean useAnalysis;
	
	/** 是否是报表导出*/
	private Boolean isReportExport = false;

	/**
	 * 跳过信任，一致出数
	 */
	private Boolean skipTrust;
	
	/**
	 * 视图控制
	 */
    private Boolean isAnalysisView;
	/**
	 * 权限控制
	 */
    private Boolean isNeedFilterRule;

    /**
     * Starts true from the constructor; like the other Boolean fields, a setter can still make it
     * null.
     */
    private Boolean isAgg;


	/**
	 * true:只返回计算过的数据(不包括聚合和噪音维度累计)
	 */
	private Boolean onlyCalc;

	public Boolean getUseAlgoAgg() {
		return useAlgoAgg;
	}

	public void setUseAlgoAgg(Boolean useAlgoAgg) {
		this.useAlgoAgg = useAlgoAgg;
	}

	public Boolean getUseAnalysis() {
		return useAnalysis;
	}

	public void setUseAnalysis(Boolean useAnalysis) {
		this.useAnalysis = useAnalysis;
	}

	public Boolean getSkipTrust() {
		return skipTrust;
	}

	public void setSkipTrust(Boolean skipTrust) {
		this.skipTrust = skipTrust;
	}

	public Boolean getAnalysisView() {
		return isAnalysisView;
	}

	public void setAnalysisView(Boolean analysisView) {
		isAnalysisView = analysisView;
	}

	public Boolean getNeedFilterRule() {
		return isNeedFilterRule;
	}

	public void setNeedFilterRule(Boolean needFilterRule) {
		isNeedFilterRule = needFilterRule;
	}

	public Boolean getAgg() {
		return isAgg;
	}

	public void setAgg(Boolean agg) {
		isAgg = agg;
	}

	/**
	 * Lists six flags; skipTrust and isReportExport are left out of the text.
	 */
	@Override
	public String toString() {
		return "Options{" +
				"useAlgoAgg=" + useAlgoAgg +
				", useAnalysis=" + useAnalysis +
				", isAnalysisView=" + isAnalysisView +
				", isNeedFilterRule=" + isNeedFilterRule +
				", isAgg=" + isAgg +
				", onlyCalc=" + onlyCalc +
				'}';
	}

	public void setOnlyCalc(boolean onlyCalc) {
		this.onlyCalc = onlyCalc;
	}

	/**
	 * onlyCalc can never be null, since the constructor sets it and the setter takes a primitive,
	 * so the unboxing here cannot throw.
	 */
	public boolean getOnlyCalc(){
		return this.onlyCalc;
	}

	/**
	 * Defaults to false through its field initializer, not the constructor.
	 */
	public Boolean getReportExport() {
		return isReportExport;
	}

	public void setReportExport(Boolean reportExport) {
		isReportExport = reportExport;
	}
}
