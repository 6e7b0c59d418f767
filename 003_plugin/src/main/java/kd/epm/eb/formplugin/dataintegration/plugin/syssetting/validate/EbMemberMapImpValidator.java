/*
 * Checks member-mapping import rows against the model's cached dimension tree instead of querying
 * the database. validRow gets the cache for the model id given at construction, then checks the
 * main column and, when the reference field is used, the assist column. Each row's member number
 * is looked up in the configured view, or in the whole dimension when that view is absent. A hit
 * writes the member name into the row and a miss records a not-exist error.
 */
package kd.epm.eb.formplugin.dataintegration.plugin.syssetting.validate;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.business.billimpexp.ImportContext;
import kd.epm.eb.business.dataintegration.entity.syssetting.EbSysSetting;
import kd.epm.eb.business.dataintegration.entity.syssetting.SysSettingInfo;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.AbstractTree;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;

public class EbMemberMapImpValidator extends MemberMapImpValidator {
    private Long modelId;
    public EbMemberMapImpValidator(SysSettingInfo sysSettingInfo, ImportContext importContext, boolean sourceSystem,
                                   Long modelId) {
        super(sysSettingInfo, importContext,sourceSystem);
        this.modelId = modelId;
    }

    /**
     * 校验一行数据的数字
     */
    @Override
    public void validRow(Map<Integer, DynamicObject> rowFromFile) {
        EbSysSetting sysSettingInfo = (EbSysSetting) getSysSettingInfo();
        if (sysSettingInfo == null) {
            return;
        }
        // One cache helper is fetched per call and shared by both passes.
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(getModelId());
        // 本字段
        validMember(false, rowFromFile, modelCacheHelper, sysSettingInfo.getDim(), sysSettingInfo.getView());
        if (sysSettingInfo.isUseRefField()) {
            // 副字段
            validMember(true, rowFromFile, modelCacheHelper, sysSettingInfo.getRefDim(), sysSettingInfo.getRefView());
        }
    }

    private void validMember(boolean isRef, Map<Integer, DynamicObject> rowFromFile,IModelCacheHelper modelCacheHelper,Long dimId,Long viewId){
        String fieldKey = getFieldKey(isRef);
        String nameFieldKey = getNameFieldKey(isRef);
        Dimension dimension = modelCacheHelper.getDimension(dimId);
        AbstractTree view = dimension.getView(viewId);
        // When the dimension returns no view for viewId, the dimension itself, which is also an
        // AbstractTree, is searched.
        if(view==null){
            view=dimension;
        }
        for (Map.Entry<Integer, DynamicObject> entry : rowFromFile.entrySet()) {
            String memberNum = entry.getValue().getString(fieldKey);
            Member member = view.getMember(memberNum);
            // An empty or null number is not exempt here as it is in the shared check: any lookup
            // that returns null is reported, and names are stored without the 200-character cut.
            if(member==null){
                addFileNotExistErrorInfo(entry.getValue(), entry.getKey(), fieldKey, memberNum);
            }else{
                entry.getValue().set(nameFieldKey, member.getName());
            }
        }
    }

    public Long getModelId() {
        return modelId;
    }
}
