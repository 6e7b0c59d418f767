/*
 * Base for validators that check the member numbers in a batch of imported mapping rows and fill
 * in member names. Subclasses override validRow, while this class keeps the setting, the import
 * context and the source flag. It collects the sequence numbers of failing rows in one set that
 * grows across every call on an instance, and callers read it through getErrorRowsSeq. Column keys
 * are chosen from the reference flag and the source flag, and vailNumberAndFillName gives
 * subclasses a shared number-to-name check.
 */
package kd.epm.eb.formplugin.dataintegration.plugin.syssetting.validate;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.epm.eb.business.billimpexp.ImportContext;
import kd.epm.eb.business.dataintegration.entity.syssetting.SysSettingInfo;
import kd.epm.eb.common.utils.StringUtils;

/**
 * 映射基类校验
 */
public abstract class MemberMapImpValidator {

    private ImportContext importContext;
    private SysSettingInfo sysSettingInfo;
    private boolean sourceSystem;
    /**
     * Grows across all validRow calls on one instance; a row reported twice is stored once.
     */
    private Set<Integer> errorRowsSeq = new HashSet<>(16);

    public MemberMapImpValidator(SysSettingInfo sysSettingInfo, ImportContext importContext,boolean sourceSystem) {
        this.importContext = importContext;
        this.sysSettingInfo = sysSettingInfo;
        this.sourceSystem = sourceSystem;
    }

    /**
     * 校验一行数据的数字
     */
    public void validRow(Map<Integer, DynamicObject> rowFromFile) {
    }

    public SysSettingInfo getSysSettingInfo() {
        return sysSettingInfo;
    }

    public Set<Integer> getErrorRowsSeq() {
        return errorRowsSeq;
    }

    protected void addFileNotExistErrorInfo(DynamicObject rowObj, int rowSeq, String colKey, String fieldVal){
        this.addRowErrorInfo(rowObj, rowSeq, colKey, ResManager.loadResFormat("%1不存在",
                "MemberMapImpValidator_1", "epm-eb-formplugin", fieldVal));
    }

    /**
     * Marks the row as failed and passes the message to the import context, keyed by the row's id
     * field rather than by rowSeq; colKey is null for row-level errors.
     */
    protected void addRowErrorInfo(DynamicObject rowObj, int rowSeq, String colKey, String errorInfo){
        this.errorRowsSeq.add(rowSeq);
        this.importContext.addErrorInfo(colKey, errorInfo,
                rowObj.getLong("id"));
    }

    /**
     * 是否源系统相关设置
     */
    public boolean isSourceSystem() {
        return sourceSystem;
    }

    /**
     * The reference flag takes priority over the source flag: isRef true always gives
     * assistnumber, and otherwise the source flag chooses between the source and target columns.
     */
    protected String getFieldKey(boolean isRef){
        if(isRef){
            return "assistnumber";
        }else if(isSourceSystem()){
            return "sourcenumber";
        }
        return "targetnumber";
    }

    protected String getNameFieldKey(boolean isRef){
        if(isRef){
            return "assistname";
        }else if(isSourceSystem()){
            return "sourcename";
        }
        return "targetname";
    }

    /**
     * Unlike the number and name keys, the id key ignores the source flag, so the main side always
     * uses sourceid.
     */
    protected String getIdFieldKey(boolean isRef){
        if(isRef){
            return "assistid";
        }
        return "sourceid";
    }

    /**
     * A row whose number is empty or null is not an error; its name column receives whatever the
     * map holds for that number, or null if nothing.
     */
    protected void vailNumberAndFillName(Map<Integer, DynamicObject> rowFromFile, Map<String, String> numberNameMap, boolean isRef){
        String colFieldKey = getFieldKey(isRef);
        String nameFieldKey = getNameFieldKey(isRef);
        rowFromFile.forEach((seq, rowObj) -> {
            String memberNum = rowObj.getString(colFieldKey);
            String name = numberNameMap.get(memberNum);
            if (name == null && StringUtils.isNotEmpty(memberNum)) {
                this.addFileNotExistErrorInfo(rowObj, seq, colFieldKey, memberNum);
            }else{
                rowObj.set(nameFieldKey, checkNameLength(name));
            }

        });
    }

    /**
     * Keeps at most the first 200 characters: a 250-character name comes back as characters 0 to
     * 199, and null is returned unchanged.
     */
    protected String checkNameLength(String name){
        if(name != null
                && name.length() > 200){
            name = name.substring(0,200);
        }
        return name;
    }
}
