/*
 * Lets a user configure a source system for data integration: a model, a main dimension and, for
 * the Entity dimension, an organisation view, plus an optional assist dimension and view.
 * selSettingInfo collects these fields into a BcmSysSetting, and fillBackData writes a saved
 * setting back into the form. Field changes cascade: a new model clears the dimension fields, a
 * new dimension shows or hides its view field and clears the view or the member mappings, and a
 * new view clears the mappings. F7 lookups are filtered by the chosen model and dimension. Member
 * pickers in the mapping entry open the dimension's member form and mark leaves by looking for
 * child rows.
 */
package kd.epm.eb.formplugin.dataintegration.plugin.syssetting;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.dataintegration.entity.syssetting.BcmSysSetting;
import kd.epm.eb.business.dataintegration.entity.syssetting.SysSettingInfo;
import kd.epm.eb.business.easupgrade.utils.EASDataIntegrationUtil;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.pojo.MemberMapF7ValPojo;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.formplugin.PCPage.event.PCPageEvent;
import kd.epm.eb.formplugin.PCPage.event.dataintegration.CellClickEvent;
import kd.epm.eb.formplugin.PCPage.event.dataintegration.EntryExpEvent;

public class IntegrationBcmSysFormPlugin extends IntegrationSysFormBasePlugin {

	/**
	 * The assist keys end with the main keys ("refbcmdim" ends with "bcmdim"), so a single
	 * endsWith test in propertyChanged and beforeF7Select matches both the main field and the
	 * assist field.
	 */
	private static final String dimKey = "bcmdim";
	private static final String viewKey = "bcmview";
	private static final String refDimKey = "refbcmdim";
	private static final String refViewKey = "refbcmview";
	private static final String modelKey = "bcmmodel";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addF7SelectListener(this, modelKey, dimKey, viewKey, refDimKey, refViewKey);
	}

	@Override
	void fillBackData(SysSettingInfo settingInfo) {
		// The cast requires the base class to pass a BcmSysSetting; assist values are written only
		// when the saved setting says the assist field is in use.
		BcmSysSetting sysSetting = (BcmSysSetting) settingInfo;
		IDataModel dataModel = this.getModel();
		dataModel.setValue(modelKey, sysSetting.getModel());
		dataModel.setValue(dimKey, sysSetting.getDim());
		dataModel.setValue(viewKey, sysSetting.getView());
		if (sysSetting.isUseRefField()) {
			dataModel.setValue(refDimKey, sysSetting.getRefDim());
			dataModel.setValue(refViewKey, sysSetting.getRefView());
		}
	}

	@Override
	SysSettingInfo selSettingInfo() {
		BcmSysSetting setting = new BcmSysSetting();
		// The model is checked first because the dimension and view lookups are all scoped to it.
		DynamicObject modelObj = (DynamicObject) this.getValue(modelKey, null);
		if (null == modelObj) {
			throw new KDBizException(
					ResManager.loadKDString("请先选择源体系", "IntegrationBcmSysFormPlugin_1", "epm-eb-formplugin", new Object[0]));
		}
		setting.setModel(modelObj.getLong("id"));

		// The main dimension is always read and the assist one only when the assist checkbox is
		// on, so a missing main dimension is reported before any assist error.
		this.selectVal(setting, false);

		if (isUseAssistField()) {
			this.selectVal(setting, true);
		}

		return setting;
	}

	private void selectVal(BcmSysSetting setting, boolean isRef) {

		// These locals shadow the static keys and resolve to either the main or the ref field,
		// depending on isRef.
		String dimKey = this.getDimKey(isRef);
		String preSign = getPreSign(isRef);
		String viewKey = this.getViewKey(isRef);

		DynamicObject dimObj = (DynamicObject) this.getValue(dimKey, null);
		if (null == dimObj) {
			throw new KDBizException(ResManager.loadResFormat("请先选择%1维度", "IntegrationBcmSysFormPlugin_2", "epm-eb-formplugin",
					new Object[] { preSign }));
		}
		String dimNum = dimObj.getString("number");
		Long viewId = null;
		// A view is required only when the dimension number equals Entity's; for any other
		// dimension viewId stays null and is stored as null.
		if (SysDimensionEnum.Entity.getNumber().equals(dimNum)) {
			DynamicObject viewObj = (DynamicObject) this.getValue(viewKey, null);
			if (null == viewObj) {
				throw new KDBizException(ResManager.loadResFormat("请先选择%1组织视图", "IntegrationBcmSysFormPlugin_3",
						"epm-eb-formplugin", new Object[] { preSign }));
			}
			viewId = viewObj.getLong("id");
		}

		// Only the assist side also records the dimension number.
		if (isRef) {
			setting.setRefDim(dimObj.getLong("id"));
			setting.setRefDimNum(dimObj.getString("number"));
			setting.setRefView(viewId);
		} else {
			setting.setDim(dimObj.getLong("id"));
			setting.setView(viewId);
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String propName = e.getProperty().getName();
		if (isEmpty(propName)) {
			return;
		}
		// The full property name is passed on, so dealDimChange can tell the main dimension from
		// the assist dimension through isRef.
		if (propName.endsWith(dimKey)) {
			this.dealDimChange(propName, false);
		} else if (propName.endsWith(viewKey)) {
			this.dealViewChange(propName);
		} else if (propName.endsWith(modelKey)) {
			this.dealModelChange();
		}
	}

	@Override
	public List<String> getRefFieldKeys4Hide(boolean isOpen, boolean isInit) {
		// 从关闭到打开，则是清除
		if (!isInit && isOpen) {
			// Opening the assist section after loading hides only the assist dimension; every
			// other case defers to the base rule.
			return Collections.singletonList(refDimKey);
		} else {
			return super.getRefFieldKeys4Hide(isOpen, isInit);
		}
	}

	@Override
	protected void initItemStatus() {
		super.initItemStatus();
		// 维度、组织视图视图显隐
		this.dealDimChange(dimKey, true);
		this.dealDimChange(refDimKey, true);
	}

	private void dealDimChange(String dimKey, boolean isInit) {
		boolean isRef = this.isRef(dimKey);
		String viewKey = this.getViewKey(isRef);
		String dimNumber = (String) this.getValue(dimKey, "number");
		boolean showView = SysDimensionEnum.Entity.getNumber().equals(dimNumber);
		// A null or non-Entity dimension number hides the view field.
		this.getView().setVisible(showView, viewKey);
		// 清除组织视图
		if (!isInit) {
			// Setting the view to null goes through propertyChanged, whose view branch clears the
			// mappings. Otherwise they are cleared directly, so the mappings are cleared once in
			// either case.
			if (this.getValue(viewKey, null) != null) {
				this.getModel().setValue(viewKey, null);
			} else {
				this.clearEntryMemberVal(isRef);
			}
		}

		if (!isRef) {
			// 选择年维度，则辅助维度默认选择：期间维度，且不能修改
			if (SysDimensionEnum.Year.getNumber().equals(dimNumber)) {
				this.getModel().setValue("useassistfield", true);
				if (!isInit) {
					// The Period dimension id is looked up by model id and Period number, and only
					// on a real change, so loading a saved form keeps its stored assist dimension.
					Long periodDimId = (Long) CommonServiceHelper.getValueFromDB("bcm_dimension", "id",
							"model,number", new Object[] { this.getValue(modelKey, "id"),
									SysDimensionEnum.Period.getNumber() });
					this.getModel().setValue(refDimKey, periodDimId);
				}

				// With Year as the main dimension, the assist checkbox and the assist dimension
				// are locked so the Period pairing cannot be changed.
				this.getView().setEnable(false, "useassistfield", refDimKey);
			} else {
				this.getView().setEnable(true, "useassistfield", refDimKey);
			}
		}
	}

	private void dealModelChange() {
		// 清除源体系维度
		this.getModel().setValue(dimKey, null);
		// The assist dimension is cleared only while it is in use, since it belongs to the old
		// model.
		if (this.isUseAssistField()) {
			getModel().setValue(refDimKey, null);
		}

	}

	private void dealViewChange(String viewKey) {

		boolean isRef = this.isRef(viewKey);
		// 清除映射
		this.clearEntryMemberVal(isRef);
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent event) {
		String f7Key = event.getProperty().getName();

		ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
		List<QFilter> filters = showParameter.getListFilterParameter().getQFilters();
		// 源体系
		if (modelKey.equals(f7Key)) {
			// This parameter tells the list not to apply its default filter for the model picker.
			event.getFormShowParameter().setCustomParam("noNeedDefaultQFilter", "true");
			this.addModelFilter(filters);
		}
		// 源维度、辅助维度
		else if (f7Key.endsWith(dimKey)) {
			this.addDimFilter(filters, f7Key);
		} else if (f7Key.endsWith(viewKey)) {
			this.addViewFilter(filters);
			showParameter.setCustomParam("custom", 1);
		}
	}

	private void addModelFilter(List<QFilter> filters) {
	}

	private void addDimFilter(List<QFilter> filters, String fieldKey) {
		Long modelId = (Long) this.getValue(modelKey, "id");

		// The assist list excludes the main dimension's number; with no main dimension, the filter
		// "1 = -1" never matches, so the list is empty.
		if (fieldKey.equals(refDimKey)) {
			String sourceDim = (String) this.getValue(dimKey, "number");
			if (isEmpty(sourceDim)) {
				filters.add(new QFilter("1", "=", -1));
			} else {
				filters.add(new QFilter("number", "!=", sourceDim));
			}
		}

		filters.add(new QFilter("model", "=", modelId));
		// Period is excluded from both lists. The Year rule sets it programmatically instead.
		filters.add(new QFilter("number", "!=", SysDimensionEnum.Period.getNumber()));

	}

	private void addViewFilter(List<QFilter> filters) {
		Long modelId = (Long) this.getValue(modelKey, "id");
		filters.add(new QFilter("model", "=", modelId));
	}

	@Override
	public void onCall(PCPageEvent event) {
		super.onCall(event);
	}

	@Override
	protected void doOpenF7(CellClickEvent event) {
		super.doOpenF7(event);
		boolean isRef = event.isRef();

		Long dimId = (Long) this.getValue(this.getDimKey(isRef), "id");

		// Unlike selSettingInfo, a missing dimension here shows a tip and returns without opening
		// the picker.
		if (isEmpty(dimId)) {
			this.getView().showTipNotification(ResManager.loadResFormat("请先选择%1维度",
					"IntegrationBcmSysFormPlugin_2", "epm-eb-formplugin", new Object[] { getPreSign(isRef) }));
			return;
		}

		String memberFormByDim = this.getMemberFormByDim(dimId);

		Long modelId = (Long) this.getValue(modelKey, "id");
		String dimNum = (String) this.getValue(this.getDimKey(isRef), "number");
		Long viewId = null;
		if (SysDimensionEnum.Entity.getNumber().equals(dimNum)) {
			viewId = (Long) this.getValue(this.getViewKey(isRef), "id");
			if (isEmpty(viewId)) {
				this.getView().showTipNotification(ResManager.loadResFormat("请先选择%1组织视图",
						"IntegrationBcmSysFormPlugin_3", "epm-eb-formplugin", new Object[] { getPreSign(isRef) }));
				return;
			}
		}
		// Member filters come from the model, the dimension and, for Entity only, the view, and
		// the picker opens the member form stored on that dimension.
		List<QFilter> qFilters = EASDataIntegrationUtil.getBcmDimFilters(modelId, dimId, viewId);
		openF7(memberFormByDim, event.getColKey(), qFilters);
	}

	@Override
	protected void dealMapEntryExp(EntryExpEvent expEvent) {
		super.dealMapEntryExp(expEvent);
		// The range column is shown only when this form is the source system form.
		if (this.isSourceSysForm()) {
			expEvent.setShowRangeCol(true);
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
	}

	/**
	 * Returns null when no dimension is chosen, and otherwise the member form key stored on that
	 * bcm_dimension row.
	 */
	private String getMemberFormByDim(Long dimId) {
		String formKey = null;
		if (notEmpty(dimId)) {
			formKey = (String) CommonServiceHelper.getValueFromDB("bcm_dimension", "memberform", "id",
					new Object[] { dimId });
		}
		return formKey;
	}

	private String getDimKey(boolean isRef) {
		return isRef ? refDimKey : dimKey;
	}

	private String getViewKey(boolean isRef) {
		return isRef ? refViewKey : viewKey;
	}

	@Override
	protected String getMainFieldKey() {
		return dimKey;
	}

	@Override
	protected void b4F7ValBack(MemberMapF7ValPojo pojo, CellClickEvent cellClickEvent) {
		// Rebuilds the same filters that were used to open the picker, so the child check stays
		// within the same model, dimension and view.
		boolean isRef = cellClickEvent.isRef();
		Long dimId = (Long) this.getValue(this.getDimKey(isRef), "id");
		String memberFormByDim = this.getMemberFormByDim(dimId);
		Long modelId = (Long) this.getValue(modelKey, "id");

		String dimNum = (String) this.getValue(this.getDimKey(isRef), "number");
		Long viewId = null;
		if (SysDimensionEnum.Entity.getNumber().equals(dimNum)) {
			viewId = (Long) this.getValue(this.getViewKey(isRef), "id");
		}
		List<QFilter> qFilters = EASDataIntegrationUtil.getBcmDimFilters(modelId, dimId, viewId);
		// Picks the selected member as the parent: if member 100 has no row whose parent is 100,
		// queryOne returns null and the member is marked as a leaf.
		QFilter pFilter = new QFilter("parent", "=", pojo.getId());
		qFilters.add(pFilter);
		pojo.setLeaf(null == QueryServiceHelper.queryOne(memberFormByDim, "id", qFilters.toArray(new QFilter[1])));
	}
}
