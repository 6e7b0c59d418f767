/*
 * Configures integration from a BCM source model into an EB dataset around the mapping grid
 * bcmdimmapentity, whose rows pair a source dimension with a target dimension and may hold a fixed
 * point member on either side or a member mapping. Changing the source model or dataset rebuilds
 * the grid. Clicks on grid display fields open list forms whose close callbacks write the choice
 * into the row and rebuild the source-only rows. Loading refreshes names and appends rows for
 * dimensions missing on either side. Saving first validates the rows and throws KDBizException on
 * a gap.
 */
package kd.epm.eb.formplugin.dataintegration.plugin;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.bailorg.entity.SimpleObject;
import kd.epm.eb.business.easupgrade.utils.EASDataIntegrationUtil;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dataintegration.DataIntegrationType;
import kd.epm.eb.common.ebcommon.common.enums.DimTypesEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.IDUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据集成-bcm插件类
 *
 */
public class BCMDataIntegrationPlugin extends DataIntegrationBasePlugin {

    /**
     * Display field of the row's source dimension. It is registered as a click target, so choosing
     * a source dimension goes through click and the sourceDimNameSelect list, while clearing it is
     * handled in propertyChanged.
     */
    private static final String SRC_DIM_NAME = "bcmdimsourcename";
    /**
     * Display name of the fixed source member. The member number lives in bcmpointsourcemem, and
     * the handlers set or clear both together so they stay in step.
     */
    private static final String POINT_SRC_MEM = "bcmpointsourceshow";
    private static final String TAR_DIM_NAME = "bcmtardimname";
    /**
     * Member-mapping field of a row, holding a DynamicObject. It excludes fixed members: setting
     * it clears both point members, and choosing a source dimension or a source member clears it.
     */
    private static final String MEM_MAPPING = "bcmdimmemmap";
    /**
     * Display name of the fixed target member, paired with the number field bcmpointtarmem.
     */
    private static final String POINT_TAR_MEM = "bcmpointtarmemshow";

    /**
     * Pseudo source number written on the EB budget-period row. It is not a bcm_dimension number,
     * so lookups translate it to "Year" first, and the name refresh uses a localized label instead
     * of a query.
     */
    private static final String YEAR_PERIOD = "Year-Period";

    /**
     * Registers this plugin on the mapping grid so that entryGridBindData runs when that grid
     * binds and can set per-row editability.
     */
    @Override
    public void initialize() {
        super.initialize();
        EntryGrid mapEntryGrid = this.getControl("bcmdimmapentity");
        mapEntryGrid.addDataBindListener(this);
    }

    /**
     * Hooks F7 selection on the three source header fields, so beforeF7Select can add filters.
     * Also hooks click handling on the two grid display fields, which are chosen through list
     * forms instead of F7.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addF7SelectListener(this, "srcmodel", "srcorgview", "srcrangemembers");
        this.addClickListeners(SRC_DIM_NAME, POINT_SRC_MEM);
    }

    /**
     * A new record gets no grid rows here; only the integration range is refreshed, with argument
     * false like every caller except dataSetChanged.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.updateIntegrationRangeEntry(false);
    }

    /**
     * Makes the source header fields visible and shows flexpanelap3 only when isNewEbForm is
     * false.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.getView().setVisible(true, "flexpanelap22");
        this.getView().setVisible(true, "srcmodel", "srcorgview", "srcrangemembers");
        this.getView().setVisible(!this.isNewEbForm(), "flexpanelap3");
    }

    /**
     * Refreshes the mapping grid first and the range entry after it, the same order the change
     * handlers use.
     */
    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        this.updateMappingEntryAfterLoad();
        this.updateIntegrationRangeEntry(false);
    }

    /**
     * 更新维度映射列表
     */
    private void updateMappingEntryAfterLoad() {
        // Names are refreshed first, on the stored rows only. Then rows are appended for dataset
        // dimensions that have no row, and then for source dimensions that have no row. Both
        // append steps return early on an empty grid, so a record saved without rows stays empty.
        // All writes happen between beginInit and endInit, and the grid is redrawn once at the
        // end.
        this.getModel().beginInit();
        this.updateMapEntryNameShow();
        this.dealDataSetDimChanged();
        this.dealBcmDimChanged();
        this.getModel().endInit();
        this.getView().updateView("bcmdimmapentity");
    }

    /**
     * 以BCM模型的维度为准，补充维度映射列表中缺少的源维度
     */
    private void dealBcmDimChanged() {
        // Nothing is appended to an empty grid; only loadDimMappingEntry builds the full grid.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("bcmdimmapentity");
        if (CollectionUtils.isEmpty(entryEntity)) {
            return;
        }
        Set<String> existBcmDimNums = entryEntity.stream().map(e -> e.getString("bcmdimsourcenumber")).collect(Collectors.toSet());
        Map<String, SimpleObject> bcmModelDimensions = this.getBcmModelDimension(this.getSourceModelId());
        // Removing every referenced number leaves exactly the source dimensions that no row
        // carries. The Year-Period pseudo number is never a key, because getBcmModelDimension
        // drops Year and Period. Example: model dimensions Entity, Account and Currency, with rows
        // holding Entity and Account, leave Currency, which gets one new source-only row.
        existBcmDimNums.forEach(bcmModelDimensions::remove);
        if (bcmModelDimensions.size() > 0) {
            Collection<SimpleObject> values = bcmModelDimensions.values();
            Set<Long> dimIds = values.stream().map(SimpleObject::getId).collect(Collectors.toSet());
            Map<Long, SimpleObject> bcmDimNoneMemMap = this.getBcmDimNoneMem(dimIds);
            // Rows are created in one batch and filled in the map's iteration order, where
            // index[i] is the row index of the i-th created row. Only the None member is used as
            // the fixed source member here, not the fallback defaults of getDefaultPointSrcMem.
            int[] index = this.getModel().batchCreateNewEntryRow("bcmdimmapentity", values.size());
            int i = 0;
            for (SimpleObject value : values) {
                DynamicObject rowEntity = this.getModel().getEntryRowEntity("bcmdimmapentity", index[i++]);
                rowEntity.set("bcmdimsourcenumber", value.getNumber());
                rowEntity.set(SRC_DIM_NAME, value.getName());
                SimpleObject bcmNoneMem = bcmDimNoneMemMap.get(value.getId());
                if (bcmNoneMem != null) {
                    rowEntity.set("bcmpointsourcemem", bcmNoneMem.getNumber());
                    rowEntity.set(POINT_SRC_MEM, bcmNoneMem.getName());
                }
            }
        }
    }

    /**
     * 获取所有维度下的无数据成员
     *
     * @param dimIds 维度ids
     */
    private Map<Long, SimpleObject> getBcmDimNoneMem(Set<Long> dimIds) {
        // Each dimension's None member number is its shortnumber followed by "None", so
        // shortnumber X gives XNone.
        DynamicObjectCollection query = QueryServiceHelper.query("bcm_dimension", "id,shortnumber",
                new QFilter("id", "in", dimIds).toArray());
        // An empty result means none of the ids were found. An empty map makes every caller leave
        // the fixed source member unset.
        if (CollectionUtils.isEmpty(query)) {
            return new HashMap<>(0);
        }
        Map<Long, String> noneNumberMap = query.stream()
                .collect(Collectors.toMap(e -> e.getLong("id"), e -> e.getString("shortnumber") + "None"));
        // Members are fetched in one query from the member entity that SysDimensionEnum.Project
        // names. The dimension and number conditions are each an in-list over the whole set.
        QFilter qFilter = new QFilter("dimension", "in", noneNumberMap.keySet())
                .and("number", "in", noneNumberMap.values());
        DynamicObjectCollection noneMemberObjects = QueryServiceHelper.query(
                SysDimensionEnum.Project.getBcmMembermodel(), "dimension,id,number,name", qFilter.toArray());
        if (CollectionUtils.isEmpty(noneMemberObjects)) {
            return new HashMap<>(0);
        }

        // Keyed by the member's dimension id, so a lookup by source dimension id gives that
        // dimension's None member. Dimensions with no such member are simply absent.
        Map<Long, SimpleObject> bcmDimNoneMemMap = new HashMap<>(noneMemberObjects.size());
        for (DynamicObject noneMember : noneMemberObjects) {
            bcmDimNoneMemMap.put(noneMember.getLong("dimension"),
                    new SimpleObject(noneMember.getLong("id"), noneMember.getString("name"),
                            noneMember.getString("number")));
        }
        return bcmDimNoneMemMap;
    }

    /**
     * 以EB的数据集为准，补充维度映射列表中缺少的目标维度
     */
    private void dealDataSetDimChanged() {
        // Like dealBcmDimChanged, this leaves an empty grid alone.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("bcmdimmapentity");
        if (CollectionUtils.isEmpty(entryEntity)) {
            return;
        }
        // These are the target numbers already present. Any dataset dimension outside this set
        // gets a new target-only row, whose fixed target member is the dimension's None member
        // when the cache has one.
        Set<String> existDimNums = entryEntity.stream().map(e -> e.getString("bcmdimtarnumber")).collect(Collectors.toSet());
        List<Dimension> dimensionList = this.getIModelCacheHelper().getDimensionList(this.getDatasetId());
        for (Dimension dimension : dimensionList) {
            if (existDimNums.contains(dimension.getNumber())) {
                continue;
            }
            // Rows are created one at a time, unlike the batch creation in dealBcmDimChanged. Each
            // new row has no source dimension, so checkDimMappingInfo requires its fixed target
            // member before save.
            int newEntryRow = this.getModel().createNewEntryRow("bcmdimmapentity");
            DynamicObject rowEntity = this.getModel().getEntryRowEntity("bcmdimmapentity", newEntryRow);
            rowEntity.set("bcmdimtarnumber", dimension.getNumber());
            rowEntity.set("bcmdimtarname", dimension.getName());
            Member member = dimension.getMember(dimension.getNoneNumber());
            if (member != null) {
                rowEntity.set("bcmpointtarmem", member.getNumber());
                rowEntity.set(POINT_TAR_MEM, member.getName());
            }
        }
    }

    /**
     * 对映射维度列表，显示名称赋值
     */
    private void updateMapEntryNameShow() {
        // Only display names are rewritten here, never numbers, so the stored names follow the
        // current source model and dimension cache. Where a lookup finds nothing, the stored name
        // stays.
        long datasetId = this.getDatasetId();
        Long sourceModelId = this.getSourceModelId();
        IModelCacheHelper cacheHelper = this.getIModelCacheHelper();
        Map<String, SimpleObject> bcmModelDimensions = this.getBcmModelDimension(sourceModelId);
        // Target member names are resolved with views that include base ones, whereas
        // loadDimMappingEntry defaults use getViewsByDataSet. A dimension absent from this map
        // passes a null view to getMember.
        Map<String, Long> viewMap = cacheHelper.getViewsByDataSetIncludeBase(datasetId);
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("bcmdimmapentity");
        for (DynamicObject object : entryEntity) {
            String bcmDim = object.getString("bcmdimsourcenumber");
            // 财年期间维度有单独处理
            if (YEAR_PERIOD.equals(bcmDim)) {
                object.set(SRC_DIM_NAME, ResManager.loadKDString("财年-期间", "BCMDataIntegrationPlugin_1", "epm-eb-formplugin"));
            } else {
                SimpleObject simpleObject = bcmModelDimensions.get(bcmDim);
                if (simpleObject != null) {
                    object.set(SRC_DIM_NAME, simpleObject.getName());
                }
            }

            // Each row with a fixed source member costs two queries in getPointSourceDimMemObject.
            String pointSourceMemNum = object.getString("bcmpointsourcemem");
            if (StringUtils.isNotEmpty(pointSourceMemNum)) {
                SimpleObject mem = this.getPointSourceDimMemObject(sourceModelId, bcmDim, pointSourceMemNum);
                if (mem != null) {
                    object.set(POINT_SRC_MEM, mem.getName());
                }
            }
            String tarDimNum = object.getString("bcmdimtarnumber");
            if (StringUtils.isNotEmpty(tarDimNum)) {
                // Target names come from the model cache, and the member name is looked up only
                // when the dimension still exists there.
                Dimension dimension = cacheHelper.getDimension(tarDimNum);
                if (dimension != null) {
                    object.set("bcmdimtarname", dimension.getName());
                    String tarMem = object.getString("bcmpointtarmem");
                    if (StringUtils.isNotEmpty(tarMem)) {
                        Member member = dimension.getMember(viewMap.get(tarDimNum), tarMem);
                        if (member != null) {
                            object.set(POINT_TAR_MEM, member.getName());
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取点选的bcm维度成员对象
     *
     * @param sourceModelId   bcm源模型id
     * @param bcmDim          bcm源维度编号
     * @param pointSourceMemb 目标维度点选的源成员编号
     */
    private SimpleObject getPointSourceDimMemObject(Long sourceModelId, String bcmDim, String pointSourceMemb) {
        // The member entity differs per dimension, so the dimension row is read first for its
        // memberform and id. The member is then read from that entity by model, dimension and
        // number. Year-Period is not translated here, so for that row the dimension lookup finds
        // nothing and null is returned.
        QFilter dimQFilter = new QFilter("model", "=", sourceModelId).and("number", "=", bcmDim);
        DynamicObject bcmDimObject = QueryServiceHelper.queryOne("bcm_dimension", "id,memberform", dimQFilter.toArray());
        if (bcmDimObject != null) {
            long dimId = bcmDimObject.getLong("id");
            String memberForm = bcmDimObject.getString("memberform");
            QFilter memQFilter = new QFilter("model", "=", sourceModelId).and("dimension", "=", dimId)
                    .and("number", "=", pointSourceMemb);
            DynamicObject bcmMember = QueryServiceHelper.queryOne(memberForm, "id,number,name", memQFilter.toArray());
            if (bcmMember != null) {
                return new SimpleObject(bcmMember.getLong("id"), bcmMember.getString("name"),
                        bcmMember.getString("number"));
            }
        }
        return null;
    }

    @Override
    public void entryGridBindData(EntryGridBindDataEvent e) {
        super.entryGridBindData(e);
        // Only the mapping grid needs per-row enablement; other grids pass straight through after
        // the base handler.
        EntryGrid entryGrid = (EntryGrid) e.getSource();
        String entryKey = entryGrid.getEntryKey();
        if ("bcmdimmapentity".equals(entryKey)) {
            this.dimMappingEntryBindData();
        }
    }

    /**
     * 维度分录绑定时调用
     */
    private void dimMappingEntryBindData() {
        // Without a model and a dataset the cache cannot resolve target dimensions, so editability
        // is left unchanged.
        Long modelId = this.getModelId();
        Long datasetId = this.getDatasetId();
        if (IDUtils.isEmptyLong(modelId) || IDUtils.isEmptyLong(datasetId)) {
            return;
        }
        IModelCacheHelper modelCacheHelper = this.getIModelCacheHelper();
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("bcmdimmapentity");
        if (CollectionUtils.isNotEmpty(entryEntity)) {
            // row counts positions in entry order and is the row index passed to setEnable. A
            // source-only row resolves to a null dimension, so its source name field is locked.
            int row = 0;
            for (DynamicObject object : entryEntity) {
                String dimNumber = object.getString("bcmdimtarnumber");
                String bcmDimNum = object.getString("bcmdimsourcenumber");
                Dimension dimension = modelCacheHelper.getDimension(dimNumber);
                this.getView().setEnable(this.isEnableSetSourceField(dimension), row, SRC_DIM_NAME);
                this.getView().setEnable(this.isEnableSetPointSrcMem(bcmDimNum), row, POINT_SRC_MEM);
                // Member mapping is editable only when both the source and target numbers are
                // present.
                this.getView().setEnable(this.isEnableSetDimMemMapping(bcmDimNum, dimNumber), row, MEM_MAPPING);
                this.getView().setEnable(this.isEnableSetPointTarDimMem(dimension), row, POINT_TAR_MEM);

                row++;
            }
        }
    }

    /**
     * Routes each field change to its handler by field key. The grid-field handlers read row
     * values through getValue without a row index.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        if ("srcmodel".equals(name)) {
            this.sourceModelChanged();
        } else if ("datasetid".equals(name)) {
            this.dataSetChanged();
        } else if ("srcorgview".equals(name)) {
            this.sourceOrgViewChanged();
        } else if (MEM_MAPPING.equals(name)) {
            this.dimMemMapChanged();
        } else if (SRC_DIM_NAME.equals(name)) {
            this.sourceDimNameChanged();
        } else if (POINT_SRC_MEM.equals(name)) {
            this.pointSourceMemChanged();
        } else if (POINT_TAR_MEM.equals(name)) {
            this.pointTargetMemChanged();
        }
    }

    /**
     * 源组织视图发生变化时，需要清空汇报范围字段、组织维度的维度成员映射字段
     */
    private void sourceOrgViewChanged() {
        // The range members and the Entity member mapping both depend on the org view.
        // getDimMappingFilter passes the org view id when the source dimension is Entity, so a
        // mapping chosen under the old view is dropped.
        this.getModel().setValue("srcrangemembers", null);
        this.dealMapEntryDimMemMap("Entity");
    }

    /**
     * 清空维度成员映射
     *
     * @param ebDimNum eb维度编号
     */
    private void dealMapEntryDimMemMap(String ebDimNum) {
        // Only the first row whose target number matches is cleared, because the loop breaks
        // there. An empty grid is skipped without a redraw.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("bcmdimmapentity");
        if (CollectionUtils.isNotEmpty(entryEntity)) {
            this.getModel().beginInit();
            for (DynamicObject object : entryEntity) {
                if (ebDimNum.equals(object.getString("bcmdimtarnumber"))) {
                    object.set(MEM_MAPPING, null);
                    break;
                }
            }
            this.getModel().endInit();
            this.getView().updateView("bcmdimmapentity");
        }
    }

    /**
     * A new dataset changes the target side, so the whole grid is rebuilt, but only when a source
     * model is set; otherwise the grid is left as it was. This is the only call that passes true
     * to updateIntegrationRangeEntry.
     */
    private void dataSetChanged() {
        Long srcModelId = this.getSourceModelId();
        if (IDUtils.isEmptyLong(srcModelId)) {
            return;
        }
        this.loadDimMappingEntry(srcModelId);
        this.updateIntegrationRangeEntry(true);
    }

    /**
     * 目标维度的点选成员改变时
     */
    private void pointTargetMemChanged() {
        // Acts only when the display name was cleared. The number is cleared too, so
        // getDimMapNoSetMembersDimNums and the save check both see the row as having no fixed
        // target member; the range entry is then refreshed.
        String value = (String) this.getModel().getValue(POINT_TAR_MEM);
        if(StringUtils.isEmpty(value)) {
            this.getModel().beginInit();
            this.getModel().setValue("bcmpointtarmem", null);

            this.getModel().endInit();
            this.getView().updateView("bcmdimmapentity");
            this.updateIntegrationRangeEntry(false);
        }
    }

    /**
     * 目标维度的源成员改变时
     */
    private void pointSourceMemChanged() {
        // Same clearing as pointTargetMemChanged, but for the source side and without refreshing
        // the range entry.
        String value = (String) this.getModel().getValue(POINT_SRC_MEM);
        if (StringUtils.isEmpty(value)) {
            this.getModel().beginInit();
            this.getModel().setValue("bcmpointsourcemem", null);
            this.getModel().endInit();
            this.getView().updateView("bcmdimmapentity");
        }
    }

    /**
     * bcm源维度发生变化时
     */
    private void sourceDimNameChanged() {
        // When the source name is cleared, the row loses its source number and fixed source
        // member, and updateMapEntryAfterBcmDimChanged re-adds the released source dimension.
        // Example: clearing the source of a row Product to Product keeps target Product, and a new
        // source-only row Product is appended.
        String value = (String) this.getModel().getValue(SRC_DIM_NAME);
        if (StringUtils.isEmpty(value)) {
            this.getModel().beginInit();
            this.getModel().setValue("bcmdimsourcenumber", null);
            this.getModel().setValue("bcmpointsourcemem", null);
            this.getModel().setValue(POINT_SRC_MEM, null);
            this.updateMapEntryAfterBcmDimChanged();
            this.getModel().endInit();
            this.getView().updateView("bcmdimmapentity");
        }
    }

    /**
     * 维度成员映射发生变化时
     */
    private void dimMemMapChanged() {
        // Setting a mapping clears both fixed members, since a row uses either a member mapping or
        // fixed members. Clearing the mapping changes nothing.
        DynamicObject memMapping = (DynamicObject) this.getModel().getValue(MEM_MAPPING);
        if (memMapping != null) {
            this.getModel().beginInit();
            this.getModel().setValue(POINT_TAR_MEM, null);
            this.getModel().setValue("bcmpointtarmem", null);
            this.getModel().setValue(POINT_SRC_MEM, null);
            this.getModel().setValue("bcmpointsourcemem", null);
            this.getModel().endInit();
            this.getView().updateView("bcmdimmapentity");
            this.updateIntegrationRangeEntry(false);
        }
    }

    private void sourceModelChanged() {
        // A selected model gets its default org view, a rebuilt grid and a refreshed range.
        // Clearing the model empties the org view, the range members, the mapping grid and the
        // range grid.
        DynamicObject srcModel = (DynamicObject) this.getModel().getValue("srcmodel");
        if (srcModel != null) {
            long srcModelId = srcModel.getLong("id");
            this.setDefaultOrgView(srcModelId);
            this.loadDimMappingEntry(srcModelId);
            this.updateIntegrationRangeEntry(false);
        } else {
            this.getModel().setValue("srcorgview", null);
            this.getModel().setValue("srcrangemembers", null);
            this.getModel().deleteEntryData("bcmdimmapentity");
            this.getModel().deleteEntryData("interangeentry");
        }
    }

    /**
     * 设置默认的源组织视图
     *
     * @param srcModelId bcm源模型
     */
    private void setDefaultOrgView(Long srcModelId) {
        // The default view is the model's bcm_cslscheme row numbered DefaultScheme. When none
        // exists, the current org view is kept.
        QFilter qFilter = new QFilter("model", "=", srcModelId);
        qFilter.and("number", "=", "DefaultScheme");
        DynamicObject object = QueryServiceHelper.queryOne("bcm_cslscheme", "id", qFilter.toArray());
        if (object != null) {
            this.getModel().setValue("srcorgview", object.getLong("id"));
        }
    }

    /**
     * 加载维度映射列表
     * <p>从BCM数据库查询所有的bcm维度
     *
     * @param srcModelId bcm源模型id
     */
    private void loadDimMappingEntry(Long srcModelId) {
        // Old rows are removed first, so with no dataset the grid is left empty.
        this.getModel().deleteEntryData("bcmdimmapentity");
        long datasetId = this.getDatasetId();
        if (IDUtils.isEmptyLong(datasetId)) {
            return;
        }
        // Views of the dataset, used to pick each target dimension's default fixed member.
        Map<String, Long> viewMap = this.getIModelCacheHelper().getViewsByDataSet(datasetId);
        // 去除公共的维度
        Map<String, SimpleObject> bcmModelDimensions = this.getBcmModelDimension(srcModelId);

        // Rows follow the dataset's dimension order. A source dimension is paired with a row only
        // when its number equals the target number.
        List<Dimension> ebModelDimensions = this.getIModelCacheHelper().getDimensionList(datasetId);

        // None members for every source dimension are fetched in one query and reused for both
        // kinds of row below.
        Set<Long> dimIds = bcmModelDimensions.values().stream().map(SimpleObject::getId).collect(Collectors.toSet());
        Map<Long, SimpleObject> bcmDimNoneMemMap = this.getBcmDimNoneMem(dimIds);

        this.getModel().beginInit();
        // One row is created per dataset dimension, in a batch. Example: dataset dimensions budget
        // period, Entity, Account and Version, with source dimensions Entity, Account and
        // Currency, give these rows: budget period to Year-Period, Entity to Entity, Account to
        // Account, and Version with no source. One source-only row, Currency, follows.
        int[] index = this.getModel().batchCreateNewEntryRow("bcmdimmapentity", ebModelDimensions.size());
        int i = 0;
        for (Dimension ebDimension : ebModelDimensions) {
            DynamicObject rowEntity = this.getModel().getEntryRowEntity("bcmdimmapentity", index[i++]);
            String dimNumber = ebDimension.getNumber();
            rowEntity.set("bcmdimtarnumber", dimNumber);
            rowEntity.set("bcmdimtarname", ebDimension.getName());

            // 处理财年期间
            if (SysDimensionEnum.BudgetPeriod.getNumber().equals(dimNumber)) {
                // Year and Period are excluded from the source dimensions, so the budget-period
                // row gets the combined pseudo dimension instead of a number match.
                rowEntity.set("bcmdimsourcenumber", YEAR_PERIOD);
                rowEntity.set(SRC_DIM_NAME, ResManager.loadKDString("财年-期间", "BCMDataIntegrationPlugin_1", "epm-eb-formplugin"));
            } else {
                SimpleObject bcmDim = bcmModelDimensions.get(dimNumber);
                if (bcmDim != null) {
                    rowEntity.set("bcmdimsourcenumber", bcmDim.getNumber());
                    rowEntity.set(SRC_DIM_NAME, bcmDim.getName());
                    // Each matched dimension is removed, so only unmatched source dimensions
                    // remain for the source-only rows below.
                    bcmModelDimensions.remove(dimNumber);
                    SimpleObject defaultPointSrcMem = this.getDefaultPointSrcMem(bcmDim.getNumber(), bcmDim.getId(),
                            bcmDimNoneMemMap);
                    if (defaultPointSrcMem != null) {
                        rowEntity.set("bcmpointsourcemem", defaultPointSrcMem.getNumber());
                        rowEntity.set(POINT_SRC_MEM, defaultPointSrcMem.getName());
                    }
                }
            }

            // 目标维度的点选成员
            Member defaultPointTarDimMem = this.getDefaultPointTarDimMem(ebDimension, viewMap);
            if (defaultPointTarDimMem != null) {
                rowEntity.set(POINT_TAR_MEM, defaultPointTarDimMem.getName());
                rowEntity.set("bcmpointtarmem", defaultPointTarDimMem.getNumber());
            }
        }
        // 数据集中没有对应维度的bcm源维度，单独添加
        if (bcmModelDimensions.size() > 0) {
            // Each leftover source dimension gets a source-only row, in the source model's query
            // order. These rows need a fixed source member before save.
            int[] standaloneIndex = this.getModel().batchCreateNewEntryRow("bcmdimmapentity", bcmModelDimensions.size());
            int j = 0;
            for (SimpleObject value : bcmModelDimensions.values()) {
                DynamicObject rowEntity = this.getModel().getEntryRowEntity("bcmdimmapentity", standaloneIndex[j++]);
                String number = value.getNumber();
                rowEntity.set("bcmdimsourcenumber", number);
                rowEntity.set(SRC_DIM_NAME, value.getName());
                SimpleObject defaultPointSrcMem = this.getDefaultPointSrcMem(number, value.getId(), bcmDimNoneMemMap);
                if (defaultPointSrcMem != null) {
                    rowEntity.set("bcmpointsourcemem", defaultPointSrcMem.getNumber());
                    rowEntity.set(POINT_SRC_MEM, defaultPointSrcMem.getName());
                }
            }
        }
        // endInit and a single grid redraw close the batch.
        this.getModel().endInit();
        this.getView().updateView("bcmdimmapentity");
    }

    /**
     * 获取bcm模型下维度
     * <p>去除公共的维度，不参与关联
     *
     * @param srcModelId bcm模型id
     * @return key维度编号，value维度模型
     */
    private Map<String, SimpleObject> getBcmModelDimension(Long srcModelId) {
        // Year and Period never appear as source dimensions; the budget-period row stands for them
        // through the Year-Period pseudo number.
        HashSet<String> ignoreBcmDims = Sets.newHashSet("Period", "Year");
        QFilter qFilter = new QFilter("model", "=", srcModelId);
        qFilter.and("number", "not in", ignoreBcmDims);
        DynamicObjectCollection query = QueryServiceHelper.query("bcm_dimension", "id,number,name", qFilter.toArray());
        if (CollectionUtils.isNotEmpty(query)) {
            // A LinkedHashMap keeps the query order, which decides the order of appended
            // source-only rows. Callers remove entries, so both returned maps are mutable.
            Map<String, SimpleObject> bcmDims = new LinkedHashMap<>(query.size());
            for (DynamicObject object : query) {
                long id = object.getLong("id");
                String number = object.getString("number");
                String name = object.getString("name");
                bcmDims.put(number, new SimpleObject(id, name, number));
            }
            return bcmDims;
        }
        return new HashMap<>(0);
    }

    /**
     * Only the two display fields registered in registerListener are handled here.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String sourceKey = source.getKey();
        if (SRC_DIM_NAME.equals(sourceKey)) {
            this.sourceDimNameSelect();
        } else if (POINT_SRC_MEM.equals(sourceKey)) {
            this.pointSrcDimMemberSelect();
        }
    }

    /**
     * 点击源维度名称
     */
    private void sourceDimNameSelect() {
        // Nothing opens without a source model.
        Long sourceModelId = this.getSourceModelId();
        if (IDUtils.isEmptyLong(sourceModelId)) {
            return;
        }
        String ebDimNum = (String) this.getModel().getValue("bcmdimtarnumber");
        IModelCacheHelper modelCacheHelper = this.getIModelCacheHelper();
        // A row without a target number gives a null dimension, which isEnableSetSourceField
        // rejects, so source-only rows cannot change their source here.
        Dimension dimension = modelCacheHelper.getDimension(ebDimNum);
        // 不允许设置源维度的目标维度，源维度字段不能选择
        if (!this.isEnableSetSourceField(dimension)) {
            return;
        }

        // 不能选择的
        Set<String> unableSelectBcmDimNum = Sets.newHashSet(DimTypesEnum.ENTITY.getNumber(),
                DimTypesEnum.ACCOUNT.getNumber(), DimTypesEnum.YEAR.getNumber(), DimTypesEnum.PERIOD.getNumber(),
                DimTypesEnum.INTERCOMPANY.getNumber(), DimTypesEnum.AUDITTRIAL.getNumber(),
                DimTypesEnum.CURRENCY.getNumber(), DimTypesEnum.CHANGETYPE.getNumber(),
                DimTypesEnum.SCENARIO.getNumber());
        // These system dimension types are never offered. The remaining filters limit the list to
        // the source model and to dimensions that are still free.
        String bcmDimNum = (String) this.getModel().getValue("bcmdimsourcenumber");
        // The current source is preselected in the list. getSelectedSourceDimId gives 0 when the
        // row has no source or the source is not found.
        Long selectedSourceDimId = this.getSelectedSourceDimId(sourceModelId, bcmDimNum);
        // 可选范围：未映射目标维度的源维度及当前行的源维度
        Set<String> noMappingBcmDim = this.getNoMappingBcmDim();

        // The row's own source is added so that it stays selectable, unless it is one of the
        // excluded types.
        noMappingBcmDim.add(bcmDimNum);

        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("bcm_dimension", false);
        // The action id must match the key tested in closedCallBack.
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "sourceDimNameSelect"));
        List<QFilter> qFilters = new ArrayList<>(4);
        qFilters.add(new QFilter("number", "not in", unableSelectBcmDimNum));
        qFilters.add(new QFilter("number", "in", noMappingBcmDim));
        qFilters.add(new QFilter("model", "=", sourceModelId));
        listShowParameter.setListFilterParameter(new ListFilterParameter(qFilters, null));
        listShowParameter.setSelectedRow(selectedSourceDimId);
        this.getView().showForm(listShowParameter);
    }

    /**
     * 获取选中的bcm源维度id
     *
     * @param sourceModelId bcm模型id
     * @param bcmDimNum     当前维度映射选择的bcm源维度编号
     */
    private Long getSelectedSourceDimId(Long sourceModelId, String bcmDimNum) {
        // Year-Period is looked up as the Year dimension. An empty number or a missing dimension
        // gives 0.
        if (YEAR_PERIOD.equals(bcmDimNum)) {
            bcmDimNum = "Year";
        }
        if (StringUtils.isNotEmpty(bcmDimNum)) {
            QFilter qFilter = new QFilter("model", "=", sourceModelId);
            qFilter.and("number", "=", bcmDimNum);
            DynamicObject object = QueryServiceHelper.queryOne("bcm_dimension", "id", qFilter.toArray());
            if (object != null) {
                return object.getLong("id");
            }
        }
        return 0L;
    }

    /**
     * 获取没有维度映射的bcm源维度
     */
    private Set<String> getNoMappingBcmDim() {
        // Collects source-only rows, meaning rows with a source number but no target number. These
        // are the dimensions still free to be paired.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("bcmdimmapentity");
        Set<String> noMappingBcmDim = new HashSet<>(16);
        if (CollectionUtils.isNotEmpty(entryEntity)) {
            for (DynamicObject object : entryEntity) {
                String tarDim = object.getString("bcmdimtarnumber");
                String sourceDim = object.getString("bcmdimsourcenumber");
                if (StringUtils.isEmpty(tarDim) && StringUtils.isNotEmpty(sourceDim)) {
                    noMappingBcmDim.add(sourceDim);
                }
            }
        }
        return noMappingBcmDim;
    }

    /**
     * 目标维度点选的源成员点选弹出页面
     */
    private void pointSrcDimMemberSelect() {
        // Each guard returns silently: when there is no source model, when the row has no source
        // dimension, or when the dimension type's fixed member cannot be set.
        Long sourceModelId = this.getSourceModelId();
        if (IDUtils.isEmptyLong(sourceModelId)) {
            return;
        }
        String srcDimNumber = (String) this.getModel().getValue("bcmdimsourcenumber");
        if (StringUtils.isEmpty(srcDimNumber)) {
            return;
        }
        // 判断源维度是否允许选择
        if (!this.isEnableSetPointSrcMem(srcDimNumber)) {
            return;
        }

        QFilter qFilter = new QFilter("model", "=", sourceModelId).and("number", "=", srcDimNumber);
        // The dimension row supplies the member entity name and the id that limit the member list.
        DynamicObject object = QueryServiceHelper.queryOne("bcm_dimension", "id,memberform", qFilter.toArray());
        if (object == null) {
            return;
        }
        String memberModel = object.getString("memberform");
        Long bcmDimensionId = object.getLong("id");

        // 已选的成员
        String pointSrcMem = (String) this.getModel().getValue("bcmpointsourcemem");
        // The current fixed member is preselected if it still exists.
        SimpleObject selectPointSrcMem = this.getPointSourceDimMemObject(sourceModelId, srcDimNumber, pointSrcMem);

        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm(memberModel, false);
        List<QFilter> qFilters = new ArrayList<>(2);
        qFilters.add(new QFilter("model", "=", sourceModelId));
        qFilters.add(new QFilter("dimension", "=", bcmDimensionId));
        listShowParameter.setListFilterParameter(new ListFilterParameter(qFilters, null));
        if (selectPointSrcMem != null) {
            listShowParameter.setSelectedRow(selectPointSrcMem.getId());
        }
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "pointSrcDimMemberSelect"));
        // Single selection, since a row holds one fixed member.
        listShowParameter.setMultiSelect(false);
        this.getView().showForm(listShowParameter);
    }

    /**
     * Dispatches list-form results by the action ids set in sourceDimNameSelect and
     * pointSrcDimMemberSelect. Both callbacks ignore a return value that is not a
     * ListSelectedRowCollection.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String backKey = event.getActionId();
        Object returnData = event.getReturnData();
        if ("sourceDimNameSelect".equals(backKey)) {
            this.sourceDimNameSelectCallBack(returnData);
        } else if ("pointSrcDimMemberSelect".equals(backKey)) {
            this.pointSrcDimMemberSelectCallBack(returnData);
        }
    }

    /**
     * bcm源维度点选成员的的选择回调
     *
     * @param returnData 回调的返回值
     */
    private void pointSrcDimMemberSelectCallBack(Object returnData) {
        // Only the first selected row is used. Choosing a fixed source member clears the member
        // mapping, which keeps the two exclusive, and the range is refreshed afterwards.
        if (returnData instanceof ListSelectedRowCollection) {
            ListSelectedRow selectedRow = ((ListSelectedRowCollection) returnData).get(0);
            String name = selectedRow.getName();
            String number = selectedRow.getNumber();
            this.getModel().beginInit();
            this.getModel().setValue(POINT_SRC_MEM, name);
            this.getModel().setValue("bcmpointsourcemem", number);
            this.getModel().setValue(MEM_MAPPING, null);
            this.getModel().endInit();
            this.getView().updateView("bcmdimmapentity");
            this.updateIntegrationRangeEntry(false);
        }
    }

    /**
     * bcm源维度的选择回调
     *
     * @param returnData 回调的返回值
     */
    private void sourceDimNameSelectCallBack(Object returnData) {
        if (returnData instanceof ListSelectedRowCollection) {
            ListSelectedRow selectedRow = ((ListSelectedRowCollection) returnData).get(0);
            // The list row's primary key is the bcm_dimension id, used to look up the default
            // fixed member for the new source.
            Long dimId = IDUtils.toLong(selectedRow.getPrimaryKeyValue());
            String number = selectedRow.getNumber();
            String name = selectedRow.getName();

            this.getModel().beginInit();
            this.getModel().setValue("bcmdimsourcenumber", number);
            this.getModel().setValue(SRC_DIM_NAME, name);
            // A member mapping built for the previous source dimension no longer applies, so it is
            // cleared.
            this.getModel().setValue(MEM_MAPPING, null);
            // The default is the dimension's None member, or else the per-dimension fallback from
            // getDefaultPointSrcMem.
            Map<Long, SimpleObject> bcmDimNoneMem = this.getBcmDimNoneMem(Sets.newHashSet(dimId));
            SimpleObject defaultPointSrcMem = this.getDefaultPointSrcMem(number, dimId, bcmDimNoneMem);
            if (defaultPointSrcMem != null) {
                this.getModel().setValue(POINT_SRC_MEM, defaultPointSrcMem.getName());
                this.getModel().setValue("bcmpointsourcemem", defaultPointSrcMem.getNumber());
            }
            // The picked dimension came from a source-only row, and the dimension it replaced may
            // now be free, so the source-only rows are rebuilt before the init block ends.
            this.updateMapEntryAfterBcmDimChanged();
            this.getModel().endInit();
            this.getView().updateView("bcmdimmapentity");
        }
    }

    /**
     * 更新维度映射entry列表
     * <p>因为新增/修改了源维度
     */
    private void updateMapEntryAfterBcmDimChanged() {
        // Rebuilds all source-only rows. Every row with a source but no target is deleted, then
        // every source dimension that no remaining row references gets a fresh source-only row.
        // Example: with rows Product to Product and source-only Channel, picking Channel for the
        // Product row deletes the Channel row and appends a source-only Product row.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("bcmdimmapentity");
        if (CollectionUtils.isNotEmpty(entryEntity)) {
            Set<Integer> needDelRows = new HashSet<>(16);
            for (DynamicObject object : entryEntity) {
                String bcmDimNum = object.getString("bcmdimsourcenumber");
                String ebDimNum = object.getString("bcmdimtarnumber");
                // 目标维度为空的源维度行，需要删除掉
                if (StringUtils.isEmpty(ebDimNum) && StringUtils.isNotEmpty(bcmDimNum)) {
                    // seq is one-based, while deleteEntryRows takes zero-based row indexes, hence
                    // the minus one.
                    needDelRows.add(object.getInt("seq") - 1);
                }
            }
            if (needDelRows.size() > 0) {
                this.getModel().deleteEntryRows("bcmdimmapentity", needDelRows.stream().mapToInt(x -> x).toArray());
            }
            // The remaining rows are scanned again, and any model dimension that none of them
            // names is appended below.
            Map<String, SimpleObject> bcmModelDimensions = this.getBcmModelDimension(this.getSourceModelId());
            for (DynamicObject object : entryEntity) {
                String bcmDimNum = object.getString("bcmdimsourcenumber");
                bcmModelDimensions.remove(bcmDimNum);
            }

            if (bcmModelDimensions.size() > 0) {
                Set<Long> dimIds = bcmModelDimensions.values().stream().map(SimpleObject::getId).collect(Collectors.toSet());
                Map<Long, SimpleObject> bcmDimNoneMemMap = this.getBcmDimNoneMem(dimIds);

                int[] index = this.getModel()
                        .batchCreateNewEntryRow("bcmdimmapentity", bcmModelDimensions.size());
                int i = 0;
                for (Map.Entry<String, SimpleObject> entry : bcmModelDimensions.entrySet()) {
                    SimpleObject value = entry.getValue();
                    DynamicObject rowEntity = this.getModel()
                            .getEntryRowEntity("bcmdimmapentity", index[i++]);

                    rowEntity.set("bcmdimsourcenumber", value.getNumber());
                    rowEntity.set(SRC_DIM_NAME, value.getName());

                    SimpleObject defaultPointSrcMem = this.getDefaultPointSrcMem(value.getNumber(), value.getId(),
                            bcmDimNoneMemMap);
                    if (defaultPointSrcMem != null) {
                        rowEntity.set(POINT_SRC_MEM, defaultPointSrcMem.getName());
                        rowEntity.set("bcmpointsourcemem", defaultPointSrcMem.getNumber());
                    }
                }
            }
        }
    }

    /**
     * Mapping rules are checked before the base class's range rules. The first failing check
     * throws and stops the save.
     */
    @Override
    protected void beforeDoSave() {
        super.beforeDoSave();
        this.checkDimMappingInfo();
        this.checkInterRangeInfo();

    }

    /**
     * 保存前检查维度映射
     */
    private void checkDimMappingInfo() {
        // An empty grid passes. Failing names are gathered into sets, so each dimension is listed
        // once in the message.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("bcmdimmapentity");
        if (CollectionUtils.isNotEmpty(entryEntity)) {
            Set<String> invalidBcmDimName = new HashSet<>(16);
            Set<String> invalidEbDimName = new HashSet<>(16);
            for (DynamicObject object : entryEntity) {
                String bcmDim = object.getString("bcmdimsourcenumber");
                String bcmDimName = object.getString("bcmdimsourcename");
                String pointSrcMem = object.getString("bcmpointsourcemem");

                String ebDimName = object.getString("bcmdimtarname");
                String ebDim = object.getString("bcmdimtarnumber");
                String pointTarMem = object.getString("bcmpointtarmem");
                // 源维度没有填写目标维度和点选成员
                if (StringUtils.isEmpty(ebDim) && StringUtils.isEmpty(pointSrcMem)
                        && StringUtils.isNotEmpty(bcmDim) && StringUtils.isNotEmpty(bcmDimName)) {
                    // This is a source-only row without a fixed source member; its name is
                    // reported after the loop.
                    invalidBcmDimName.add(bcmDimName);
                }
                // 目标维度没有填写源维度和点选成员
                if (StringUtils.isEmpty(bcmDim) && StringUtils.isEmpty(pointTarMem)
                        && StringUtils.isNotEmpty(ebDim) && StringUtils.isNotEmpty(ebDimName)) {
                    // This is a target-only row without a fixed target member. It is reported
                    // after the source-side message, which is thrown first when both occur.
                    invalidEbDimName.add(ebDimName);
                }

                // 目标维度点选和源维度点选只写一个
                if (StringUtils.isNotEmpty(bcmDim) && StringUtils.isNotEmpty(ebDim) &&
                        (StringUtils.isNotEmpty(pointSrcMem) && StringUtils.isEmpty(pointTarMem)
                        || StringUtils.isNotEmpty(pointTarMem) && StringUtils.isEmpty(pointSrcMem))) {
                    // A row with both dimensions must carry both fixed members or neither; having
                    // only one throws at once, naming the target dimension. Example: Currency to
                    // Currency with only a fixed source member fails here.
                    throw new KDBizException(
                            ResManager.loadResFormat("请配置目标维度-%1维度的目标成员/源成员。", "BCMDataIntegrationPlugin_16",
                                    "epm-eb-formplugin", ebDimName));
                }
            }
            // Names are joined with commas into one message.
            if (invalidBcmDimName.size() > 0) {
                throw new KDBizException(
                        ResManager.loadResFormat("请配置源维度【%1】的源成员。", "BCMDataIntegrationPlugin_2",
                                "epm-eb-formplugin", StringUtils.join(invalidBcmDimName.toArray(), ",")));
            }
            if (invalidEbDimName.size() > 0) {
                throw new KDBizException(
                        ResManager.loadResFormat("请配置目标维度【%1】的指定目标成员。", "BCMDataIntegrationPlugin_17",
                                "epm-eb-formplugin", StringUtils.join(invalidEbDimName.toArray(), ",")));
            }
        }
    }

    /**
     * Adds filters to the three header F7 lists, chosen by field name.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        super.beforeF7Select(event);
        String name = event.getProperty().getName();
        if ("srcmodel".equals(name)) {
            this.sourceModelBeforeF7(event);
        } else if ("srcorgview".equals(name)) {
            this.sourceOrgViewBeforeF7(event);
        } else if ("srcrangemembers".equals(name)) {
            this.sourceOrgRangeBeforeF7(event);
        }
    }

    /**
     * 获取维度成员映射字段的过滤条件
     */
    @Override
    protected QFilter getDimMappingFilter() {
        // 1 eb目标维度不能为空
        String ebDimNum = (String) this.getModel().getValue("bcmdimtarnumber");
        // A row without a target dimension returns null without a tip. The remaining checks warn
        // the user before returning null.
        if (StringUtils.isEmpty(ebDimNum)) {
            return null;
        }
        // 2 源维度不能为空
        String bcmDimNum = (String) this.getModel().getValue("bcmdimsourcenumber");
        if (StringUtils.isEmpty(bcmDimNum)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择源维度。", "BCMDataIntegrationPlugin_3", "epm-eb-formplugin"));
            return null;
        }
        // 3 源模型id
        Long sourceModelId = this.getSourceModelId();
        if (IDUtils.isEmptyLong(sourceModelId)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择源体系。", "BCMDataIntegrationPlugin_4", "epm-eb-formplugin"));
            return null;
        }
        // 4 如果源维度为组织维度，需要源组织视图id
        Long sourceOrgViewId = null;
        // Only the Entity source dimension needs the org view, which is why sourceOrgViewChanged
        // clears the Entity mapping.
        if ("Entity".equals(bcmDimNum)) {
            sourceOrgViewId = this.getSourceOrgViewId();
            if (IDUtils.isEmptyLong(sourceOrgViewId)) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("请选择源组织视图。", "BCMDataIntegrationPlugin_5", "epm-eb-formplugin"));
                return null;
            }
        }
        // 源维度id
        Long sourceDimId = this.getSourceDimId(sourceModelId, bcmDimNum);
        // A 0 from getSourceDimId means the source dimension was not found in the source model.
        if (IDUtils.isEmptyLong(sourceDimId)) {
            this.getView().showTipNotification(ResManager.loadKDString("源维度id未获取到，当前源维度不存在可能被删除。",
                    "BCMDataIntegrationPlugin_6", "epm-eb-formplugin"));
            return null;
        }

        Long modelId = this.getModelId();
        long datasetId = this.getDatasetId();

        IModelCacheHelper modelCacheHelper = this.getIModelCacheHelper();
        // 目标维度id
        Long dimensionId = modelCacheHelper.getDimension(ebDimNum).getId();
        Long viewId = modelCacheHelper.getViewByDataSetAndDimNumber(datasetId, ebDimNum);

        return EASDataIntegrationUtil
                .getBcmDimMemberMapFilter(DataIntegrationType.INPUT, sourceModelId, sourceDimId, sourceOrgViewId,
                        modelId, datasetId, dimensionId, viewId);
    }

    /**
     * 通过源模型id和源维度编号获取源维度id
     * <p>财年期间维度，查询时转换一下
     *
     * @param sourceModelId 源模型id
     * @param bcmDimNum     源维度编号
     */
    private Long getSourceDimId(Long sourceModelId, String bcmDimNum) {
        // Same Year-Period to Year translation as getSelectedSourceDimId, but without the
        // empty-number guard. A missing dimension gives 0.
        if (YEAR_PERIOD.equals(bcmDimNum)) {
            bcmDimNum = "Year";
        }
        QFilter qFilter = new QFilter("model", "=", sourceModelId).and("number", "=", bcmDimNum);
        DynamicObject object = QueryServiceHelper.queryOne("bcm_dimension", "id,number,name", qFilter.toArray());
        if (object != null) {
            return object.getLong("id");
        }
        return 0L;
    }

    /**
     * 获取源维度的汇报范围字段的过滤
     */
    private void sourceOrgRangeBeforeF7(BeforeF7SelectEvent event) {
        // Without an org view, the exception stops the F7 with a prompt.
        DynamicObject srcOrgView = (DynamicObject) this.getModel().getValue("srcorgview");
        if (srcOrgView == null) {
            throw new KDBizException(
                    ResManager.loadKDString("请选择源组织视图。", "BCMDataIntegrationPlugin_5", "epm-eb-formplugin"));
        }
        ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
        // The control's own filters, if any, are kept, and the org view condition on cslscheme is
        // appended.
        List<QFilter> qFilters = ((BasedataEdit) this.getControl("srcrangemembers")).getQFilters();
        if (qFilters == null) {
            qFilters = new ArrayList<>(16);
        }
        qFilters.add(new QFilter("cslscheme", "=", srcOrgView.getLong("id")));
        showParameter.setListFilterParameter(new ListFilterParameter(qFilters, null));
    }

    /**
     * 源组织视图弹出前过滤
     */
    private void sourceOrgViewBeforeF7(BeforeF7SelectEvent event) {
        // Requires a source model, then limits the org views to that model.
        DynamicObject sourceModel = (DynamicObject) this.getModel().getValue("srcmodel");
        if (sourceModel == null) {
            throw new KDBizException(
                    ResManager.loadKDString("请选择源体系。", "BCMDataIntegrationPlugin_4", "epm-eb-formplugin"));
        }
    	ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
        List<QFilter> qFilters = ((BasedataEdit)this.getControl("srcorgview")).getQFilters();
		if(qFilters == null) {
		    qFilters = new ArrayList<QFilter>(16);
		}
		qFilters.add(new QFilter("model", "=", sourceModel.getLong("id")));
        // Sets custom parameter custom to 1 on the list form, alongside the model filter.
        showParameter.setCustomParam("custom", 1);
        showParameter.setListFilterParameter(new ListFilterParameter(qFilters, null));
    }

    /**
     * bcm源模型弹出过滤
     */
    private void sourceModelBeforeF7(BeforeF7SelectEvent event) {
        // Adds no filter; it only sets noNeedDefaultQFilter on the list form.
        ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
        showParameter.setCustomParam("noNeedDefaultQFilter", true);

    }

    /**
     * 获取源维度的默认点选成员
     *
     * @param bcmDimNumber     bcm维度编号
     * @param bcmDimId         bcm维度id
     * @param bcmDimNoneMemMap bcm维度id与其无数据成员的映射
     * @return 源维度的默认点选成员
     */
    private SimpleObject getDefaultPointSrcMem(String bcmDimNumber, Long bcmDimId,
                                               Map<Long, SimpleObject> bcmDimNoneMemMap) {
        // A None member found in the prefetched map wins over the per-dimension fallback below.
        if (bcmDimNoneMemMap.containsKey(bcmDimId)) {
            return bcmDimNoneMemMap.get(bcmDimId);
        }
        String defaultPointSrcMemNum;
        // Fallback member numbers exist only for these dimension numbers; any other number has no
        // default and returns null.
        switch (bcmDimNumber) {
            case "AuditTrail":
                defaultPointSrcMemNum = "RptDS";
                break;
            case "Currency":
                defaultPointSrcMemNum = "CNY";
                break;
            case "ChangeType":
                defaultPointSrcMemNum = "CurrentPeriod";
                break;
            case "Scenario":
                defaultPointSrcMemNum = "MRpt";
                break;
            case "Process":
                defaultPointSrcMemNum = "EIRpt";
                break;
            case "MultiGAAP":
                defaultPointSrcMemNum = "IFRS";
                break;
            case "DataSort":
                defaultPointSrcMemNum = "Actual";
                break;
            default:
                defaultPointSrcMemNum = null;
                break;
        }
        if (defaultPointSrcMemNum == null) {
            return null;
        }
        // The member entity is resolved through SysDimensionEnum by dimension number. An unknown
        // number gives null.
        SysDimensionEnum sysDimensionEnum = SysDimensionEnum.getEnumByNumber(bcmDimNumber);
        if (sysDimensionEnum == null) {
            return null;
        }

        // The member is matched by dimension id and number. Example: a Currency dimension without
        // a None member returns its member numbered CNY, or null if that member does not exist.
        QFilter qFilter = new QFilter("dimension", "=", bcmDimId).and("number", "=",
                defaultPointSrcMemNum);

        DynamicObject object = QueryServiceHelper.queryOne(sysDimensionEnum.getBcmMembermodel(), "id,number,name",
                qFilter.toArray());

        if (object == null) {
            return null;
        }
        return new SimpleObject(object.getLong("id"), object.getString("name"), object.getString("number"));
    }

    /**
     * 是否允许修改源维度的点选成员
     *
     * @param bcmDimNumber bcm源维度编号
     */
    private boolean isEnableSetPointSrcMem(String bcmDimNumber) {
        // Empty numbers and Year-Period are never editable. The listed dimension types are
        // editable, as is any number that DimTypesEnum.include does not recognize; other
        // recognized types are not.
        if (StringUtils.isEmpty(bcmDimNumber)) {
            return false;
        }
        if (YEAR_PERIOD.equals(bcmDimNumber)) {
            return false;
        }
        return DimTypesEnum.INTERCOMPANY.getNumber().equals(bcmDimNumber)
                || DimTypesEnum.AUDITTRIAL.getNumber().equals(bcmDimNumber)
                || DimTypesEnum.CURRENCY.getNumber().equals(bcmDimNumber)
                || DimTypesEnum.CHANGETYPE.getNumber().equals(bcmDimNumber)
                || DimTypesEnum.SCENARIO.getNumber().equals(bcmDimNumber)
                || DimTypesEnum.PROCESS.getNumber().equals(bcmDimNumber)
                || DimTypesEnum.MULTIGAAP.getNumber().equals(bcmDimNumber)
                || DimTypesEnum.DATASORT.getNumber().equals(bcmDimNumber)
                || DimTypesEnum.MYCOMPANY.getNumber().equals(bcmDimNumber) || !DimTypesEnum.include(bcmDimNumber);
    }

    /**
     * 获取维度分录中没有设置目标维度成员的，eb维度编号
     */
    @Override
    protected Set<String> getDimMapNoSetMembersDimNums() {
        // Collects target numbers of rows with no fixed target member, including rows that use a
        // member mapping instead. An empty grid gives an empty set.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("bcmdimmapentity");
        if (CollectionUtils.isNotEmpty(entryEntity)) {
            Set<String> numbers = new HashSet<>(16);
            for (DynamicObject object : entryEntity) {
                String dimMember = (String) object.get("bcmpointtarmem");
                String dimTarNumber = object.getString("bcmdimtarnumber");
                if (StringUtils.isNotEmpty(dimTarNumber) && StringUtils.isEmpty(dimMember)) {
                    numbers.add(dimTarNumber);
                }
            }
            return numbers;
        }
        return new HashSet<>(0);
    }


    /**
     * 判断eb维度的源维度字段是否可以进行编辑
     *
     * @param dimension eb维度
     * @return 根据维度类型判断源维度字段是否可以编辑
     */
    private boolean isEnableSetSourceField(Dimension dimension) {
        // A null dimension, as on a source-only row, is not editable. Non-preset dimensions always
        // are; preset ones only when they are Project, Metric, DataType or Version.
        if (dimension == null) {
            return false;
        }
        String dimensionNumber = dimension.getNumber();
        if (dimension.isPreset()) {
            // 预置维度，但是如果是项目维度的话，源维度，源成员等都可以填
            if (SysDimensionEnum.Project.getNumber().equals(dimensionNumber)) {
                return true;
            }
            return SysDimensionEnum.Metric.getNumber().equals(dimensionNumber) || SysDimensionEnum.DataType.getNumber().equals(dimensionNumber)
                    || SysDimensionEnum.Version.getNumber().equals(dimensionNumber);
        }
        return true;
    }

    /**
     * 维度成员映射是否能编辑
     */
    private boolean isEnableSetDimMemMapping(String dimNum, String bcmDimNum) {
        // 源维度跟eb维度必须都填写，才能填写维度成员映射
        return StringUtils.isNotEmpty(dimNum) && StringUtils.isNotEmpty(bcmDimNum);
    }

    /**
     * Returns 0 when no source model is set; callers test the result with IDUtils.isEmptyLong.
     */
    private Long getSourceModelId() {
        DynamicObject value = (DynamicObject) this.getModel().getValue("srcmodel");
        if (value != null) {
            return value.getLong("id");
        }
        return 0L;
    }

    /**
     * Returns 0 when no org view is set, which getDimMappingFilter treats as missing.
     */
    private Long getSourceOrgViewId() {
        DynamicObject value = (DynamicObject) this.getModel().getValue("srcorgview");
        if (value != null) {
            return value.getLong("id");
        }
        return 0L;
    }

	/**
	 * This override and the four after it give the base plugin the keys of this grid and its
	 * fields, so shared code reads and writes the same row fields used here.
	 */
	@Override
	String getTarDimNumberFieldKey() {
		return "bcmdimtarnumber";
	}



	@Override
	String getDimMappingFieldKey() {
		return MEM_MAPPING;
	}

	@Override
	String getPointTarMemFieldKey() {
		return "bcmpointtarmem";
	}

	@Override
	String getPointTarMemShowFieldKey() {
		return POINT_TAR_MEM;
	}

	@Override
	String getDimMappingEntryKey() {
		return "bcmdimmapentity";
	}
}
