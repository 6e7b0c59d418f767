/*
 * Checks general-ledger member-mapping import rows and chooses which table and filters to query
 * from the kind of business field configured. Each validMember pass works out the entity name and
 * extra conditions for that kind, runs one IN query over the batch's numbers, and then verifies
 * the rows. Accounts go through a check that also matches the creating organization; every other
 * kind uses the base number-to-name check. Accounts are kept as lists per number because one
 * number can occur under several creating organizations, and the row's organization number picks
 * one of them.
 */
package kd.epm.eb.formplugin.dataintegration.plugin.syssetting.validate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.billimpexp.ImportContext;
import kd.epm.eb.business.dataintegration.entity.GlBizFieldType;
import kd.epm.eb.business.dataintegration.entity.syssetting.GlSysSetting;
import kd.epm.eb.business.dataintegration.entity.syssetting.SysSettingInfo;
import kd.epm.eb.common.pojo.FiAccountObj;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;

public class GlMemberMapImpValidator extends MemberMapImpValidator {

    public GlMemberMapImpValidator(SysSettingInfo sysSettingInfo, ImportContext importContext, boolean sourceSystem) {
        super(sysSettingInfo, importContext,sourceSystem);
    }

    /**
     * 校验一行数据的数字
     */
    @Override
    public void validRow(Map<Integer, DynamicObject> rowFromFile) {
        GlSysSetting sysSettingInfo = (GlSysSetting) getSysSettingInfo();
        if (sysSettingInfo == null) {
            return;
        }
        // 本字段
        validMember(false, rowFromFile, sysSettingInfo.getBizField(), sysSettingInfo.getGlObj(),
                sysSettingInfo.getCostView());
        if (sysSettingInfo.isUseRefField()) {
            // 副字段
            validMember(true, rowFromFile, sysSettingInfo.getRefBizField(), sysSettingInfo.getRefGlObj(),
                    sysSettingInfo.getRefCostView());
        }
    }

    private void validMember(boolean isRef, Map<Integer, DynamicObject> rowFromFile, String bizFieldKey, Long glObjId,
            Long costViewId) {
        String colFieldKey = getFieldKey(isRef);
        // An unrecognised field key gives a null type, which leaves entityName null, so no query
        // runs and the base check reports each non-empty number as missing.
        GlBizFieldType fieldType = GlBizFieldType.getTypeByFieldKey(bizFieldKey);
        String entityName = null;
        QFBuilder qb = new QFBuilder();
        // These are the default column names; only the ORG case switches them to the nested org
        // fields.
        String numberField = "number";
        String nameField = "name";
        if (fieldType != null) {
            if (fieldType == GlBizFieldType.DIMENSION) {
                // For dimension fields glObjId is the id of a bd_asstacttype record, and its
                // valuetype decides which entity holds the members.
                DynamicObject asstactType = QueryServiceHelper.queryOne("bd_asstacttype",
                        "valuetype,assistanttype,valuesource.id", new QFilter("id", QCP.equals, glObjId).toArray());
                if (asstactType != null) {
                    String dimValueType = asstactType.getString("valuetype");
                    // Value type "2" reads bos_assistantdata_detail filtered by group on the
                    // record's assistanttype, "1" reads the entity named by valuesource.id, and
                    // any other value leaves entityName null and skips the query.
                    if ("2".equals(dimValueType)) {
                        entityName = "bos_assistantdata_detail";
                        qb.add("group", QCP.equals, asstactType.getLong("assistanttype"));
                    } else if ("1".equals(dimValueType)) {
                        entityName = asstactType.getString("valuesource.id");
                    }
                }
            } else {
                entityName = fieldType.getFieldFormKey();
                // Each case adds the filter that scopes members: ORG filters view by costViewId,
                // ACCOUNT filters accounttable by glObjId, and PERIOD filters periodtype by
                // glObjId; other kinds use only the number filter.
                switch (fieldType) {
                case ORG:
                    qb.add("view", QCP.equals, costViewId);
                    numberField = "org.number";
                    nameField = "org.name";
                    break;
                case ACCOUNT:
                    qb.add("accounttable", QCP.equals, glObjId);
                    break;

                case PERIOD:
                    qb.add("periodtype", QCP.equals, glObjId);
                    break;
                default:
                }
            }
        }
        // query validate data
        Map<String, String> numberName = new HashMap<>(16);
        // Filled only for account fields; whether it is empty later decides which check runs.
        Map<String, List<FiAccountObj>> allAccountInfo = new HashMap<>(16);
        if (StringUtils.isNotEmpty(entityName)) {
            Set<String> numbers = new HashSet<>(rowFromFile.size());
            rowFromFile.forEach((rowIndex, rowObj) -> {
                numbers.add(rowObj.getString(colFieldKey));
            });
            qb.add(numberField, QCP.in, numbers);

            if (fieldType == GlBizFieldType.ACCOUNT) { // 科目特殊处理
                DynamicObjectCollection memberObjs = QueryServiceHelper.query(entityName,
                        "id,number,name,createorg.number as orgnumber,createorg.name as orgname", qb.toArrays());
                for (DynamicObject obj : memberObjs) {
                    String name = obj.getString("name");
                    String orgName = obj.getString("orgname");
                    String orgNumber = obj.getString("orgnumber");
                    Long id = obj.getLong("id");
                    // Example: account number 6601 created under orgs A and B gives key 6601 with
                    // two entries, kept in the order the query returned them.
                    allAccountInfo.computeIfAbsent(obj.getString("number"), key -> new LinkedList<FiAccountObj>())
                            .add(new FiAccountObj(id, name, orgName, orgNumber));
                }
            } else {
                DynamicObjectCollection memberObjs = QueryServiceHelper.query(entityName,
                        "id," + numberField + "," + nameField, qb.toArrays());
                for (DynamicObject obj : memberObjs) {
                    numberName.put(obj.getString(numberField), obj.getString(nameField));
                }
            }
        }

        // validate file number
        if (allAccountInfo.size() > 0) {
            vailAcctNumberAndFillName(rowFromFile, allAccountInfo, isRef);
        } else {
            vailNumberAndFillName(rowFromFile, numberName, isRef);
        }
    }

    /**
     * An empty number with no match passes silently, an unknown non-empty number is reported as
     * not existing, and a known number must also match the row's creating-organization number,
     * otherwise a row-level mismatch error with no column key is recorded.
     */
    private void vailAcctNumberAndFillName(Map<Integer, DynamicObject> rowFromFile,
            Map<String, List<FiAccountObj>> allAccountInfo, boolean isRef) {
        String colFieldKey = getFieldKey(isRef);
        String nameFieldKey = getNameFieldKey(isRef);
        String orgNumberKey = getAcctOrgFieldKey(isRef, false);
        String orgNameKey = getAcctOrgFieldKey(isRef, true);
        String idKey = getIdFieldKey(isRef);
        rowFromFile.forEach((seq, rowObj) -> {
            String accountNum = rowObj.getString(colFieldKey);
            List<FiAccountObj> infoList = allAccountInfo.get(accountNum);
            if (infoList == null && StringUtils.isNotEmpty(accountNum)) {
                addFileNotExistErrorInfo(rowObj, seq, colFieldKey, accountNum);
            } else if (infoList != null) {
                String orgNumber = rowObj.getString(orgNumberKey);
                FiAccountObj matchObj = null;
                // The first entry whose creating-org number equals the row's value wins, and later
                // entries with the same org are ignored.
                for (FiAccountObj obj : infoList) {
                    if (StringUtils.equals(orgNumber, obj.getCreateOrgNumber())) {
                        matchObj = obj;
                        break;
                    }
                }
                // A match writes the name and org name, each cut to 200 characters, and the
                // account id into the row.
                if (matchObj != null) { // 能匹配到的话赋值
                    rowObj.set(nameFieldKey, checkNameLength(matchObj.getName()));
                    rowObj.set(orgNameKey, checkNameLength(matchObj.getCreateOrgName()));
                    rowObj.set(idKey, matchObj.getId());
                } else {
                    this.addRowErrorInfo(rowObj, seq, null, ResManager.loadKDString("科目编码与创建组织编码不匹配",
                            "GlMemberMapImpValidator_1", "epm-eb-formplugin"));
                }
            }
        });
    }

    /**
     * Builds the org column key by adding a ref prefix for the assist side; for example (true,
     * true) gives refacctorgname and (false, false) gives acctorgnumber.
     */
    private String getAcctOrgFieldKey(boolean isRef, boolean isName) {
        String pre = isRef ? "ref" : "";
        String end = isName ? "acctorgname" : "acctorgnumber";
        return pre + end;
    }
}
