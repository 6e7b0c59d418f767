/*
 * Reads and writes the predict-parameter record for a model in the eb_predict_param entity. query
 * and loadSingle fetch the same fields by model id: query as a plain query row, loadSingle as a
 * loaded business object. save looks up the model's existing record id first. It then either
 * builds a new object with a fresh global id or loads the stored one, overwrites every field and
 * persists it inside a transaction. Callers reach the one shared instance through getInstance.
 */
package kd.epm.eb.business.forecast;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.UserUtils;

public class PredictParamService {

    private static final Log log = LogFactory.getLog(PredictParamService.class);

    private static final String ENTITY_NAME = "eb_predict_param";

    /**
     * Holder class, so the instance is created once, when getInstance first touches it.
     */
    private static class InnerClass {
        private static final PredictParamService instance = new PredictParamService();
    }

    public static PredictParamService getInstance() {
        return PredictParamService.InnerClass.instance;
    }

    private PredictParamService(){}

    public DynamicObject query(Long modelId) {
        QFilter qFilter = new QFilter("model","=", modelId);
        return QueryServiceHelper.queryOne(ENTITY_NAME,
                "model, datatype, version, samplelen, usemodel, reqtype",  qFilter.toArray());
    }

    public DynamicObject loadSingle(Long modelId) {
        QFilter qFilter = new QFilter("model","=", modelId);
        return BusinessDataServiceHelper.loadSingle(ENTITY_NAME,
                "model, datatype, version, samplelen, usemodel, reqtype",  qFilter.toArray());
    }

    public Long save(Long modelId, Long dataTypeId, Long versionId, Integer sampleLen, String useModel, String reqType){
        QFilter qFilter = new QFilter("model","=", modelId);
        DynamicObject param = QueryServiceHelper.queryOne(ENTITY_NAME, "id", qFilter.toArray());

        DynamicObject paramObj;
        // A missing row or an id that IDUtils counts as null both lead to a new object, whose id
        // is generated before saving.
        if( param == null ||  IDUtils.isNull( param.getLong("id")) ){
            Long id = GlobalIdUtil.genGlobalLongId();
            paramObj = BusinessDataServiceHelper.newDynamicObject(ENTITY_NAME);
            paramObj.set("id",id);
        }else {
            paramObj = BusinessDataServiceHelper.loadSingle(param.getLong("id"), ENTITY_NAME);
        }

        paramObj.set("model", modelId);
        paramObj.set("datatype", dataTypeId);
        paramObj.set("version", versionId);
        paramObj.set("samplelen", sampleLen);
        paramObj.set("usemodel", useModel);
        paramObj.set("reqtype", reqType);
        paramObj.set("modifier", UserUtils.getUserId());
        paramObj.set("modifydate", TimeServiceHelper.now());

        // If the save throws, the transaction is marked for rollback, the error is logged, and a
        // KDBizException carrying only the message is thrown.
        try(TXHandle tx = TX.required()){
            try {
                SaveServiceHelper.save(new DynamicObject[]{ paramObj });
            }catch (Throwable e){
                tx.markRollback();
                log.error(e.getMessage(),e);
                throw new KDBizException(e.getMessage());
            }
        }
        // The id of the new or updated record.
        return paramObj.getLong("id");
    }
}
