/*
 * Stand-in for the host platform's form data model: the form's values and entry rows in one
 * data object, with the fields its layout names.
 */
package kd.bos.entity.datamodel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DataModel implements IDataModel {

    private final Map<String, String> basedata;
    private final Map<String, String> entryOf;
    private final Consumer<String> changed;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject dataEntity;
    private int initDepth;

    /**
     * @param fields  field to its entry, or "" for a field of the head
     * @param basedata basedata field to its entity
     * @param changed told of a changed field outside beginInit / endInit
     */
    public DataModel(DynamicObject dataEntity, Map<String, String> fields, Map<String, String> basedata,
                     Consumer<String> changed) {
        this.dataEntity = dataEntity;
        this.entryOf = fields;
        this.basedata = basedata;
        this.changed = changed;
    }

    @Override
    public Object getValue(String key) {
        String entry = this.entryOf(key);
        if (entry.isEmpty()) {
            return dataEntity.get(key);
        }
        DynamicObjectCollection rows = this.getEntryEntity(entry);
        int row = this.getEntryCurrentRowIndex(entry);
        return row < rows.size() ? rows.get(row).get(key) : null;
    }

    @Override
    public void setValue(String key, Object value) {
        this.setValue(key, value, this.getEntryCurrentRowIndex(this.entryOf(key)));
    }

    @Override
    public void setValue(String key, Object value, int row) {
        String entry = this.entryOf(key);
        DynamicObject target = dataEntity;
        if (!entry.isEmpty()) {
            currentRows.put(entry, row);
            target = this.getEntryRowEntity(entry, row);
        }
        if (basedata.containsKey(key) && value != null && !(value instanceof DynamicObject)) {
            long id = Long.parseLong(value.toString());
            value = id == 0L ? null : BusinessDataServiceHelper.loadSingle(id, basedata.get(key));
        }
        Object old = target.get(key);
        target.set(key, value);
        if (initDepth == 0 && !Objects.equals(pk(old), pk(value))) {
            changed.accept(key);
        }
    }

    private static Object pk(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    private String entryOf(String key) {
        String entry = entryOf.get(key);
        if (entry == null) {
            throw new IllegalArgumentException("no field " + key + " in the layout");
        }
        return entry;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return (DynamicObjectCollection) dataEntity.get(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return this.getEntryEntity(entryKey).get(row);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = this.getEntryEntity(entryKey);
        DynamicObject row = new DynamicObject(entryKey);
        row.set("seq", rows.size() + 1);
        rows.add(row);
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = this.createNewEntryRow(entryKey);
        }
        return rows;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        this.getEntryEntity(entryKey).clear();
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        DynamicObjectCollection entries = this.getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            entries.remove(sorted[i]);
        }
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).set("seq", i + 1);
        }
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth--;
    }

    /**
     * Host side: the row an entry field without a row index means.
     */
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    /**
     * Host side: the form's data.
     */
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }
}
