/*
 * Checks imported member-mapping rows against members stored in the database for one model and
 * dimension, and fills each row's name column from the members found. validRow casts the setting,
 * checks the main number column and, when the reference field is enabled, the assist column as
 * well. Each pass looks up the dimension, gathers the batch's distinct numbers into one IN query,
 * and passes the resulting number-to-name map to the base class check, which records errors for
 * numbers that were not found.
 */
package kd.epm.eb.formplugin.dataintegration.plugin.syssetting.validate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.billimpexp.ImportContext;
import kd.epm.eb.business.dataintegration.entity.syssetting.BcmSysSetting;
import kd.epm.eb.business.dataintegration.entity.syssetting.SysSettingInfo;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.QFBuilder;

public class BcmMemberMapImpValidator extends MemberMapImpValidator{

    public BcmMemberMapImpValidator(SysSettingInfo sysSettingInfo, ImportContext importContext, boolean sourceSystem) {
        super(sysSettingInfo, importContext,sourceSystem);
    }

    /**
     * 校验一行数据的数字
     */
    @Override
    public void validRow(Map<Integer, DynamicObject> rowFromFile) {
        // The cast assumes the constructor received a BcmSysSetting; any other non-null setting
        // type throws ClassCastException here.
        BcmSysSetting sysSettingInfo = (BcmSysSetting) getSysSettingInfo();
        if (sysSettingInfo == null) {
            return;
        }
        // 本字段
        validMember(false, rowFromFile, sysSettingInfo.getModel(), sysSettingInfo.getDim(), sysSettingInfo.getView());
        if (sysSettingInfo.isUseRefField()) {
            // 副字段
            validMember(true, rowFromFile, sysSettingInfo.getModel(), sysSettingInfo.getRefDim(),
                    sysSettingInfo.getRefView());
        }
    }

    private void validMember(boolean isRef, Map<Integer, DynamicObject> rowFromFile, Long modelId, Long dimId, Long viewId) {
        String fieldKey = getFieldKey(isRef);
        Map<String, String> numberNameMap = new HashMap<>(16);
        // If no dimension row matches dimId, the map stays empty, so the later check reports every
        // non-empty number as not existing.
        DynamicObject dimObj = QueryServiceHelper.queryOne("bcm_dimension", "name,number,memberform",
                new QFilter("id", QCP.equals, dimId).toArray());
        if (dimObj != null) {
            // query validate data
            Set<String> numbers = new HashSet<>(rowFromFile.size());
            rowFromFile.forEach((rowIndex, rowObj) -> {
                numbers.add(rowObj.getString(fieldKey));
            });
            QFBuilder qb = new QFBuilder();
            qb.add("model", QCP.equals, modelId);
            qb.add("dimension", QCP.equals, dimId);
            qb.add("number", QCP.in, numbers);
            // Only the dimension whose number equals the entity dimension's number is also
            // filtered by viewId on the cslscheme field; for other dimensions viewId is ignored.
            if (SysDimensionEnum.Entity.getNumber().equals(dimObj.getString("number"))) {
                qb.add("cslscheme", QCP.equals, viewId);
            }
            // Members are read from the form named in the dimension's memberform column, so the
            // table that is searched depends on the dimension.
            DynamicObjectCollection memberObjs = QueryServiceHelper.query(dimObj.getString("memberform"), "number,name",
                    qb.toArrays());
            memberObjs.forEach(obj -> {
                numberNameMap.put(obj.getString("number"), obj.getString("name"));
            });
        }
        // validate file number
        vailNumberAndFillName(rowFromFile, numberNameMap, isRef);

    }

}
