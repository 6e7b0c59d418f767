/*
 * Base plugin for a member mapping settings dialog. On creation it copies the SysSettingInfo
 * passed as sysSettingInfo into the form, through the assist switch and fillBackData. On OK it
 * builds a setting with selSettingInfo and returns it to the parent. The mapping entry is shown by
 * a custom control whose events arrive through customEvent. A cell click is stored in doOpenF7,
 * which subclasses extend to open a list through openF7. The close callback then writes the picked
 * member's number and name into that cell and sends the member to the control.
 */
package kd.epm.eb.formplugin.dataintegration.plugin.syssetting;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.control.CustomControl;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.epm.eb.business.dataintegration.entity.syssetting.SysSettingInfo;
import kd.epm.eb.common.pojo.MemberMapF7ValPojo;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.formplugin.PCPage.event.PCPageEvent;
import kd.epm.eb.formplugin.PCPage.event.dataintegration.CellClickEvent;
import kd.epm.eb.formplugin.PCPage.event.dataintegration.EntryExpEvent;

/**
 * 成员映射系统设置插件基类：打开时回填设置，确定时返回设置；辅助维度（副字段）；映射分录控件的单元格选择成员
 */
public abstract class IntegrationSysFormBasePlugin extends AbstractFormPlugin {

    /**
     * 打开时带入的设置、是否源系统一侧的参数
     */
    public static final String SETTING_PARAM = "sysSettingInfo";
    /**
     * The opener sets this to Boolean TRUE for the source-system side. Any other value, including
     * absent, means the target side.
     */
    public static final String SOURCE_SYSTEM_PARAM = "sourceSystem";
    /**
     * 映射分录及显示它的控件
     */
    private static final String MAP_ENTRY = "entryentity";
    /**
     * Key of the custom control that shows MAP_ENTRY and raises cellClick and the other events.
     */
    private static final String MAP_CONTROL = "mapentryap";
    private static final String USE_ASSIST_FIELD = "useassistfield";
    private static final String BTN_OK = "btnok";

    /**
     * 正在选择成员的单元格
     */
    private CellClickEvent cellClickEvent;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The OK button is the only control this class listens to.
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        SysSettingInfo setting = this.getView().getFormShowParameter().getCustomParam(SETTING_PARAM);
        // Without a passed setting, the form keeps its defaults.
        if (setting != null) {
            this.getModel().beginInit();
            // The switch is set before fillBackData, so subclasses can read isUseAssistField while
            // filling.
            this.getModel().setValue(USE_ASSIST_FIELD, setting.isUseRefField());
            this.fillBackData(setting);
            this.getModel().endInit();
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Visibility is applied after binding, once the model holds the filled-back switch value.
        this.initItemStatus();
    }

    protected void initItemStatus() {
        boolean isOpen = this.isUseAssistField();
        // Assist fields are shown when the switch is on and hidden when it is off. isInit is true
        // here and false on a later toggle.
        this.getView().setVisible(isOpen, this.getRefFieldKeys4Hide(isOpen, true).toArray(new String[0]));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        if (USE_ASSIST_FIELD.equals(e.getProperty().getName())) {
            boolean isOpen = this.isUseAssistField();
            // On a toggle the assist fields are cleared in both directions: turning the switch off
            // drops their values, and turning it on starts them blank.
            List<String> keys = this.getRefFieldKeys4Hide(isOpen, false);
            keys.forEach(key -> this.getModel().setValue(key, null));
            this.getView().setVisible(isOpen, keys.toArray(new String[0]));
        }
    }

    /**
     * 辅助维度开关时清除并显隐的字段
     */
    public List<String> getRefFieldKeys4Hide(boolean isOpen, boolean isInit) {
        // By default this is a single key, ref plus the main field key, so dim gives refdim.
        // isOpen and isInit are unused here and left for subclasses.
        return Collections.singletonList("ref" + this.getMainFieldKey());
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (BTN_OK.equals(((Control) evt.getSource()).getKey())) {
            // The assist flag is written after selSettingInfo runs, replacing any value it set
            // there.
            SysSettingInfo setting = this.selSettingInfo();
            setting.setUseRefField(this.isUseAssistField());
            this.getView().returnDataToParent(setting);
        }
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        if (MAP_CONTROL.equals(e.getKey())) {
            // Arguments arrive as JSON. Only cellClick builds a CellClickEvent from colKey and
            // row, and a missing row gives 0 through getIntValue. Any other event name becomes an
            // empty EntryExpEvent.
            JSONObject args = JSON.parseObject(e.getEventArgs());
            this.onCall("cellClick".equals(e.getEventName())
                    ? new CellClickEvent(args.getString("colKey"), args.getIntValue("row")) : new EntryExpEvent());
        }
    }

    /**
     * 映射分录控件的事件：单元格点击选择成员；列设置的应答发回控件
     */
    public void onCall(PCPageEvent event) {
        // A click is only recorded here. For the column request, dealMapEntryExp fills the event,
        // and the filled event goes back to the control as its data.
        if (event instanceof CellClickEvent) {
            this.doOpenF7((CellClickEvent) event);
        } else if (event instanceof EntryExpEvent) {
            this.dealMapEntryExp((EntryExpEvent) event);
            ((CustomControl) this.getControl(MAP_CONTROL)).setData(event);
        }
    }

    protected void doOpenF7(CellClickEvent event) {
        // Stored so closedCallBack knows the cell the picked member belongs to. An override that
        // does not keep this assignment leaves it null, and then closedCallBack drops the result.
        this.cellClickEvent = event;
    }

    protected void dealMapEntryExp(EntryExpEvent expEvent) {
    }

    protected void openF7(String formKey, String colKey, List<QFilter> filters) {
        ListShowParameter showParameter = ShowFormHelper.createShowListForm(formKey, false);
        showParameter.setListFilterParameter(new ListFilterParameter(filters, null));
        // The column key is the action id, which closedCallBack compares with the stored click's
        // column.
        showParameter.setCloseCallBack(new CloseCallBack(this, colKey));
        this.getView().showForm(showParameter);
    }

    /**
     * 选择的成员写入点击的单元格（编码、名称），连同末级标识发给控件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        // The result applies only when it comes from the column last clicked and a row was picked.
        // Closing without a selection gives no ListSelectedRowCollection.
        if (cellClickEvent != null && cellClickEvent.getColKey().equals(closedCallBackEvent.getActionId())
                && returnData instanceof ListSelectedRowCollection) {
            ListSelectedRow selectedRow = ((ListSelectedRowCollection) returnData).get(0);
            MemberMapF7ValPojo pojo = new MemberMapF7ValPojo();
            // toLong accepts the primary key as a number or as numeric text.
            pojo.setId(IDUtils.toLong(selectedRow.getPrimaryKeyValue()));
            pojo.setNumber(selectedRow.getNumber());
            pojo.setName(selectedRow.getName());
            // Subclasses may change the pojo here, for example to set leaf, before it is written
            // and sent.
            this.b4F7ValBack(pojo, cellClickEvent);
            String colKey = cellClickEvent.getColKey();
            this.getModel().setValue(colKey, pojo.getNumber(), cellClickEvent.getRow());
            // The name column's key is the number column's key with number replaced by name, so
            // targetnumber becomes targetname. The row comes from the stored click.
            this.getModel().setValue(colKey.replace("number", "name"), pojo.getName(), cellClickEvent.getRow());
            ((CustomControl) this.getControl(MAP_CONTROL)).setData(pojo);
        }
    }

    protected void b4F7ValBack(MemberMapF7ValPojo pojo, CellClickEvent cellClickEvent) {
    }

    /**
     * 字段的值，或基础资料值的该属性
     */
    protected Object getValue(String key, String prop) {
        Object value = this.getModel().getValue(key);
        if (prop == null || value == null) {
            return value;
        }
        // With prop given, the field must hold a DynamicObject, such as a base data value, and the
        // property is read from it.
        return ((DynamicObject) value).get(prop);
    }

    public boolean isUseAssistField() {
        // An unset switch counts as off.
        return Boolean.TRUE.equals(this.getModel().getValue(USE_ASSIST_FIELD));
    }

    /**
     * 提示中维度、组织视图前的词：辅助一侧为“辅助”
     */
    protected String getPreSign(boolean isRef) {
        return isRef ? ResManager.loadKDString("辅助", "IntegrationSysFormBasePlugin_1", "epm-eb-formplugin") : "";
    }

    /**
     * null, empty text and 0 are empty.
     */
    protected boolean isEmpty(Object value) {
        // A Number is empty when its long value is 0, so 0.5 counts as empty. Blank text such as "
        // " does not.
        return value == null || "".equals(value) || value instanceof Number && ((Number) value).longValue() == 0L;
    }

    protected boolean notEmpty(Object value) {
        return !this.isEmpty(value);
    }

    protected boolean isRef(String key) {
        // Keys of assist-side fields start with ref, as built by getRefFieldKeys4Hide.
        return key.startsWith("ref");
    }

    /**
     * 清除映射分录中该侧的成员编码与名称
     */
    protected void clearEntryMemberVal(boolean isRef) {
        // isRef picks the assist column. Otherwise isSourceSysForm picks the source or the target
        // column. The name column is derived from it as in closedCallBack.
        String numberKey = isRef ? "assistnumber" : this.isSourceSysForm() ? "sourcenumber" : "targetnumber";
        for (DynamicObject row : this.getModel().getEntryEntity(MAP_ENTRY)) {
            row.set(numberKey, null);
            row.set(numberKey.replace("number", "name"), null);
        }
        this.getView().updateView(MAP_ENTRY);
    }

    /**
     * 是否设置源系统一侧
     */
    protected boolean isSourceSysForm() {
        return Boolean.TRUE.equals(this.getView().getFormShowParameter().getCustomParam(SOURCE_SYSTEM_PARAM));
    }

    /**
     * Package-private, so implementations must sit in this package. fillBackData copies a setting
     * into the form, and selSettingInfo builds one from the form.
     */
    abstract void fillBackData(SysSettingInfo settingInfo);

    abstract SysSettingInfo selSettingInfo();

    protected abstract String getMainFieldKey();
}
