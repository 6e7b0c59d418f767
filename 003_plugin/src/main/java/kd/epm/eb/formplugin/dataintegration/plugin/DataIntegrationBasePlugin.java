/*
 * Base form plugin for data integration setup. It pairs a model field, a dataset limited to that
 * model, and a dimension mapping entry, where a target dimension gets either a mapping or one
 * pointed target member. Clicking the pointed-member field opens members of the dataset's view, or
 * of the dimension. The callback sets the member, clears the mapping, and rebuilds the range
 * entry, which has one row per target dimension the subclass reports as lacking a pointed member.
 * On save, beforeDoSave runs, and a KDBizException thrown there cancels the save.
 */
package kd.epm.eb.formplugin.dataintegration.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;

/**
 * 数据集成插件基类：预算体系与数据集、维度成员映射的过滤、集成范围及保存前检查
 */
public abstract class DataIntegrationBasePlugin extends AbstractFormPlugin {

    /**
     * 集成范围分录：未指定目标成员的目标维度各一行
     */
    private static final String RANGE_ENTRY = "interangeentry";
    /**
     * Range entry columns: the dimension number, which carries ranges over on rebuild; the name,
     * which is shown in errors; and the chosen range members.
     */
    private static final String RANGE_DIM_NUMBER = "rangedimnumber";
    private static final String RANGE_DIM_NAME = "rangedimname";
    private static final String RANGE_MEMBERS = "rangemembers";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The mapping field and the dataset field both get list filters in beforeF7Select. The
        // pointed-member display field opens its own list through click.
        this.addF7SelectListener(this, this.getDimMappingFieldKey(), "datasetid");
        this.addClickListeners(this.getPointTarMemShowFieldKey());
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        super.beforeF7Select(event);
        if (this.getDimMappingFieldKey().equals(event.getProperty().getName())) {
            // Null means no filter.
            QFilter filter = this.getDimMappingFilter();
            if (filter != null) {
                ((ListShowParameter) event.getFormShowParameter()).getListFilterParameter().getQFilters().add(filter);
            }
        } else if ("datasetid".equals(event.getProperty().getName())) {
            // 只列出所选预算体系的数据集
            ((ListShowParameter) event.getFormShowParameter()).getListFilterParameter().getQFilters()
                    .add(new QFilter("model", "=", this.getModelId()));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // 数据集属于预算体系，体系变化时清空数据集
        if ("model".equals(e.getProperty().getName())) {
            this.getModel().setValue("datasetid", null);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Clicks on other controls are left to subclasses.
        if (this.getPointTarMemShowFieldKey().equals(((Control) evt.getSource()).getKey())) {
            this.pointTarDimMemberSelect();
        }
    }

    /**
     * 目标维度的指定目标成员点选弹出页面：数据集使用视图时列出视图成员，否则列出维度成员
     */
    private void pointTarDimMemberSelect() {
        // Does nothing until both the target dimension number of the current row and a dataset are
        // chosen. A dataset id of 0 counts as unset.
        String dimNumber = (String) this.getModel().getValue(this.getTarDimNumberFieldKey());
        Long datasetId = this.getDatasetId();
        if (StringUtils.isEmpty(dimNumber) || IDUtils.isEmptyLong(datasetId)) {
            return;
        }
        IModelCacheHelper modelCacheHelper = this.getIModelCacheHelper();
        Dimension dimension = modelCacheHelper.getDimension(dimNumber);
        // A dimension not found in the model cache, or the period dimension, cannot get a pointed
        // member.
        if (!this.isEnableSetPointTarDimMem(dimension)) {
            return;
        }
        // When the dataset uses no view for this dimension, the id is null or 0, and the list then
        // shows the dimension's own members.
        Long viewId = modelCacheHelper.getViewByDataSetAndDimNumber(datasetId, dimNumber);
        List<QFilter> qFilters = new ArrayList<>(1);
        ListShowParameter listShowParameter;
        if (IDUtils.isEmptyLong(viewId)) {
            listShowParameter = ShowFormHelper.createShowListForm("eb_member", false);
            qFilters.add(new QFilter("dimension", "=", dimension.getId()));
        } else {
            listShowParameter = ShowFormHelper.createShowListForm("eb_viewmember", false);
            qFilters.add(new QFilter("view", "=", viewId));
        }
        listShowParameter.setListFilterParameter(new ListFilterParameter(qFilters, null));
        // The action id links the list's closing to pointTarDimMemberSelectCallBack in
        // closedCallBack.
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "pointTarDimMemberSelect"));
        // Single selection, so the callback reads only row 0 of the result.
        listShowParameter.setMultiSelect(false);
        this.getView().showForm(listShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        if ("pointTarDimMemberSelect".equals(event.getActionId())) {
            this.pointTarDimMemberSelectCallBack(event.getReturnData());
        }
    }

    /**
     * 指定目标成员的选择回调：设置成员并清空维度成员映射（两者互斥）
     *
     * @param returnData 回调的返回值
     */
    private void pointTarDimMemberSelectCallBack(Object returnData) {
        // A list closed without a selection returns no ListSelectedRowCollection and is ignored.
        if (returnData instanceof ListSelectedRowCollection) {
            ListSelectedRow selectedRow = ((ListSelectedRowCollection) returnData).get(0);
            this.getModel().beginInit();
            // The display field gets the member name and the hidden field gets its number. The
            // mapping is cleared because a pointed member replaces it.
            this.getModel().setValue(this.getPointTarMemShowFieldKey(), selectedRow.getName());
            this.getModel().setValue(this.getPointTarMemFieldKey(), selectedRow.getNumber());
            this.getModel().setValue(this.getDimMappingFieldKey(), null);
            this.getModel().endInit();
            // The mapping entry is refreshed, then the range entry is rebuilt, keeping ranges
            // already set. This dimension now has a pointed member and may drop out of the range
            // entry.
            this.getView().updateView(this.getDimMappingEntryKey());
            this.updateIntegrationRangeEntry(false);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only the save operation is checked. Other operations pass straight through.
        if ("save".equals(args.getOperateKey())) {
            this.beforeDoSave();
        }
    }

    /**
     * 保存前检查，KDBizException 取消保存
     */
    protected void beforeDoSave() {
    }

    /**
     * 预算体系id，未选择时为 0
     */
    protected Long getModelId() {
        DynamicObject model = (DynamicObject) this.getModel().getValue("model");
        // An empty model field gives 0L, which IDUtils treats as no id.
        return model == null ? 0L : model.getLong("id");
    }

    /**
     * 数据集id，未选择时为 0
     */
    protected Long getDatasetId() {
        DynamicObject dataset = (DynamicObject) this.getModel().getValue("datasetid");
        return dataset == null ? 0L : dataset.getLong("id");
    }

    protected IModelCacheHelper getIModelCacheHelper() {
        // Fetched anew on each call for the model now in the field, so nothing is held across
        // model changes.
        return ModelCacheContext.getOrCreate(this.getModelId());
    }

    /**
     * 是否为新增的单据
     */
    protected boolean isNewEbForm() {
        // A form shown without a primary key is a new, unsaved record.
        return this.getView().getFormShowParameter().getPkId() == null;
    }

    /**
     * 更新集成范围分录：每个未指定目标成员的目标维度一行，按数据集维度顺序；clear 为 false 时保留仍在的维度已设置的范围
     */
    protected void updateIntegrationRangeEntry(boolean clear) {
        Map<String, Object> ranges = new HashMap<>(16);
        // Unless clearing, the ranges already entered are saved by dimension number. Rows for
        // dimensions that stay in the rebuilt entry get their range back.
        if (!clear) {
            this.getModel().getEntryEntity(RANGE_ENTRY)
                    .forEach(row -> ranges.put(row.getString(RANGE_DIM_NUMBER), row.get(RANGE_MEMBERS)));
        }
        Set<String> dimNums = this.getDimMapNoSetMembersDimNums();
        this.getModel().beginInit();
        // The entry is always emptied and rebuilt, so rows for dimensions that now have a pointed
        // member disappear along with their ranges.
        this.getModel().deleteEntryData(RANGE_ENTRY);
        if (!dimNums.isEmpty()) {
            // Walking the dataset's dimension list, not the set, keeps rows in dataset order. A
            // number in the set that is not a dataset dimension gets no row.
            for (Dimension dimension : this.getIModelCacheHelper().getDimensionList(this.getDatasetId())) {
                if (dimNums.contains(dimension.getNumber())) {
                    DynamicObject row = this.getModel().getEntryRowEntity(RANGE_ENTRY,
                            this.getModel().createNewEntryRow(RANGE_ENTRY));
                    row.set(RANGE_DIM_NUMBER, dimension.getNumber());
                    row.set(RANGE_DIM_NAME, dimension.getName());
                    // A dimension with no saved range starts with null members.
                    row.set(RANGE_MEMBERS, ranges.get(dimension.getNumber()));
                }
            }
        }
        this.getModel().endInit();
        this.getView().updateView(RANGE_ENTRY);
    }

    /**
     * 集成范围分录每一行都要设置范围
     */
    protected void checkInterRangeInfo() {
        // Collects the names of all rows with an empty range, so one message lists them all,
        // joined by commas, such as "Entity,Product".
        List<String> dimNames = this.getModel().getEntryEntity(RANGE_ENTRY).stream()
                .filter(row -> StringUtils.isEmpty(row.getString(RANGE_MEMBERS)))
                .map(row -> row.getString(RANGE_DIM_NAME)).collect(Collectors.toList());
        if (!dimNames.isEmpty()) {
            // Thrown from beforeDoSave, this cancels the save and shows the message.
            throw new KDBizException(ResManager.loadResFormat("请设置维度【%1】的集成范围。", "DataIntegrationBasePlugin_1",
                    "epm-eb-formplugin", String.join(",", dimNames)));
        }
    }

    /**
     * 除期间外的维度可指定目标成员
     */
    protected boolean isEnableSetPointTarDimMem(Dimension dimension) {
        // A null dimension, meaning its number is missing from the model cache, is also refused,
        // so callers need no separate null check.
        return dimension != null && !SysDimensionEnum.BudgetPeriod.getNumber().equals(dimension.getNumber());
    }

    /**
     * 目标维度的默认指定成员：数据集视图中的空成员；组织、科目、期间、度量取自源，没有默认
     */
    protected Member getDefaultPointTarDimMem(Dimension dimension, Map<String, Long> viewMap) {
        String number = dimension.getNumber();
        // These four dimensions come from the source data, so they get no default member.
        if (SysDimensionEnum.Entity.getNumber().equals(number) || SysDimensionEnum.Account.getNumber().equals(number)
                || SysDimensionEnum.BudgetPeriod.getNumber().equals(number)
                || SysDimensionEnum.Metric.getNumber().equals(number)) {
            return null;
        }
        // The view id is read from viewMap by dimension number, and a missing entry passes null.
        // The number asked for is the dimension's none member, such as ENone for short number E in
        // the test data.
        return dimension.getMember(viewMap.get(number), dimension.getNoneNumber());
    }

    /**
     * 维度映射分录中没有指定目标成员的目标维度编码
     */
    protected abstract Set<String> getDimMapNoSetMembersDimNums();

    /**
     * 维度成员映射字段的过滤，null 为不过滤
     */
    protected abstract QFilter getDimMappingFilter();

    /**
     * Field keys supplied by subclasses: the target dimension number in a mapping row, the mapping
     * field, the pointed member's number field and display field, and the mapping entry. These
     * methods are package-private, so subclasses must be in this package.
     */
    abstract String getTarDimNumberFieldKey();

    abstract String getDimMappingFieldKey();

    abstract String getPointTarMemFieldKey();

    abstract String getPointTarMemShowFieldKey();

    abstract String getDimMappingEntryKey();
}
