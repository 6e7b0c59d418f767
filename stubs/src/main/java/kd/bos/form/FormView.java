/*
 * Stand-in for the host platform's form view, and a headless form host around it. The view keeps
 * what it was told (visible and enabled states, notifications, shown forms, returned data); the
 * host side opens a form with its plug-in and its layout, the file <formId>.json beside the
 * plug-in's class ({"fields": {key: basedata entity or ""}, "entries": {entry: {key: ...}}}), and
 * makes the calls a user's actions make. A KDBizException from a plug-in is shown as a message.
 * Saved records are kept in memory.
 */
package kd.bos.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.form.control.CustomControl;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class FormView {

    private static final Map<String, DynamicObject> SAVED = new ConcurrentHashMap<>();

    private final FormShowParameter formShowParameter;
    private final AbstractFormPlugin plugin;
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final Map<String, String> basedata = new HashMap<>();
    private final DataModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final Map<FormShowParameter, F7> f7Lists = new HashMap<>();
    private Object returnData;

    /**
     * The field whose list (F7) is shown, and its row.
     */
    private record F7(String key, int row) {
    }

    private FormView(FormShowParameter formShowParameter, AbstractFormPlugin plugin) {
        this.formShowParameter = formShowParameter;
        this.plugin = plugin;
        String formId = formShowParameter.getFormId();
        JSONObject layout;
        try (InputStream in = plugin.getClass().getResourceAsStream(formId + ".json")) {
            layout = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("no layout " + formId + ".json beside " + plugin.getClass().getName(), e);
        }
        DynamicObject data = new DynamicObject(formId);
        this.addFields(layout.getJSONObject("fields"), "");
        layout.getJSONObject("entries").forEach((entry, entryFields) -> {
            data.set(entry, new DynamicObjectCollection());
            this.addFields((JSONObject) entryFields, entry);
        });
        this.model = new DataModel(data, fields, basedata,
                key -> plugin.propertyChanged(new PropertyChangedArgs(() -> key)));
    }

    private void addFields(JSONObject layoutFields, String entry) {
        layoutFields.forEach((key, entity) -> {
            fields.put(key, entry);
            if (!"".equals(entity)) {
                basedata.put(key, (String) entity);
            }
        });
    }

    /**
     * Host side: opens the form with its plug-in, for a new record or the saved one of the
     * parameter's pkId.
     */
    public static FormView open(FormShowParameter formShowParameter, AbstractFormPlugin plugin) {
        FormView view = new FormView(formShowParameter, plugin);
        DynamicObject saved = SAVED.get(formShowParameter.getFormId() + "!" + formShowParameter.getPkId());
        if (saved != null) {
            view.model.setDataEntity(view.copy(saved));
        }
        plugin.setView(view);
        EventObject event = new EventObject(view);
        view.run(() -> {
            plugin.initialize();
            plugin.registerListener(event);
            if (saved == null) {
                plugin.afterCreateNewData(event);
            } else {
                plugin.afterLoadData(event);
            }
            plugin.afterBindData(event);
            view.fields.values().stream().filter(entry -> !entry.isEmpty()).distinct().forEach(view::updateView);
        });
        return view;
    }

    /**
     * A copy of the data, each basedata value loaded again by its id.
     */
    private DynamicObject copy(DynamicObject source) {
        DynamicObject copy = new DynamicObject(source.getEntityName());
        source.getValues().forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(this.copy(row)));
                value = rows;
            } else if (value instanceof DynamicObject) {
                value = BusinessDataServiceHelper.loadSingle(((DynamicObject) value).getPkValue(), basedata.get(key));
            }
            copy.set(key, value);
        });
        return copy;
    }

    private boolean run(Runnable action) {
        try {
            action.run();
            return true;
        } catch (KDBizException e) {
            notifications.add(e.getMessage());
            return false;
        }
    }

    public DataModel getModel() {
        return model;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> fields.containsValue(k) ? new EntryGrid(k)
                : basedata.containsKey(k) ? new BasedataEdit(k) : new CustomControl(k));
    }

    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            enabled.put(key + "#" + row, enable);
        }
    }

    /**
     * An entry's rows are bound again.
     */
    public void updateView(String key) {
        if (fields.containsValue(key)) {
            EntryGrid grid = this.getControl(key);
            grid.getDataBindListeners().forEach(listener -> listener.entryGridBindData(new EntryGridBindDataEvent(grid)));
        }
    }

    public void showTipNotification(String message) {
        notifications.add(message);
    }

    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    public void returnDataToParent(Object returnData) {
        this.returnData = returnData;
    }

    /**
     * Host side: a user sets a value (row: the entry row, ignored for a field of the head).
     */
    public void setValue(String key, Object value, int row) {
        this.run(() -> model.setValue(key, value, row));
    }

    /**
     * Host side: a user clicks a control (row: the entry row of an entry field).
     */
    public void click(String key, int row) {
        model.setEntryCurrentRowIndex(fields.get(key), row);
        Control control = this.getControl(key);
        this.run(() -> control.getClickListeners().forEach(listener -> listener.click(new EventObject(control))));
    }

    /**
     * Host side: a user opens the list (F7) of a basedata field; the shown list, or null when a
     * plug-in stopped it.
     */
    public ListShowParameter f7(String key, int row) {
        model.setEntryCurrentRowIndex(fields.get(key), row);
        BasedataEdit edit = this.getControl(key);
        ListShowParameter list = ShowFormHelper.createShowListForm(basedata.get(key), false);
        if (!this.run(() -> edit.getF7Listeners().forEach(listener -> listener.beforeF7Select(new BeforeF7SelectEvent(() -> key, list))))) {
            return null;
        }
        f7Lists.put(list, new F7(key, row));
        this.showForm(list);
        return list;
    }

    /**
     * Host side: the rows a shown list offers.
     */
    public ListSelectedRowCollection listRows(ListShowParameter list) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        QueryServiceHelper.query(list.getFormId(), "id,number,name",
                list.getListFilterParameter().getQFilters().toArray(new QFilter[0]))
                .forEach(row -> rows.add(new ListSelectedRow(row.getLong("id"), row.getString("number"), row.getString("name"))));
        return rows;
    }

    /**
     * Host side: a shown form closes with its data; a list of a field sets the picked row into it,
     * any other tells its close callback.
     */
    public void closeForm(FormShowParameter shown, Object returnData) {
        shownForms.remove(shown);
        F7 f7 = f7Lists.remove(shown);
        CloseCallBack callBack = shown.getCloseCallBack();
        this.run(() -> {
            if (f7 != null && returnData instanceof ListSelectedRowCollection) {
                model.setValue(f7.key(), ((ListSelectedRowCollection) returnData).get(0).getPrimaryKeyValue(), f7.row());
            } else if (callBack != null) {
                callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(callBack.getActionId(), returnData));
            }
        });
    }

    /**
     * Host side: a custom control raises an event.
     */
    public void customEvent(String key, String eventName, String eventArgs) {
        this.run(() -> plugin.customEvent(new CustomEventArgs(key, eventName, eventArgs)));
    }

    /**
     * Host side: runs an operation; a saved record is kept under the parameter's pkId. False when
     * a plug-in cancelled it.
     */
    public boolean invokeOperation(String operateKey) {
        if (!this.run(() -> plugin.beforeDoOperation(new BeforeDoOperationEventArgs(operateKey)))) {
            return false;
        }
        if ("save".equals(operateKey)) {
            if (formShowParameter.getPkId() == null) {
                formShowParameter.setPkId(DB.genGlobalLongId());
            }
            SAVED.put(formShowParameter.getFormId() + "!" + formShowParameter.getPkId(), this.copy(model.getDataEntity()));
        }
        return true;
    }

    /**
     * Host side: what the view was told.
     */
    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    public boolean isEnabled(String key, int row) {
        return enabled.getOrDefault(key + "#" + row, enabled.getOrDefault(key, true));
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public Object getReturnData() {
        return returnData;
    }
}
