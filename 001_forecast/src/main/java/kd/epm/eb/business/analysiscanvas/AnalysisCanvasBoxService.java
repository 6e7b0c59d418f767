/*
 * Looks up an analysis-canvas sandbox by id in eb_analysiscanvasbox and wraps it as an
 * AnalysisCanvasBox, through one lazily created shared instance.
 */
package kd.epm.eb.business.analysiscanvas;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.analysiscanvas.entity.AnalysisCanvasBox;

/**
 * 分析画布沙盘
 */
public class AnalysisCanvasBoxService {

    private static class InnerClass {
        private static final AnalysisCanvasBoxService instance = new AnalysisCanvasBoxService();
    }

    public static AnalysisCanvasBoxService getInstance() {
        return InnerClass.instance;
    }

    private AnalysisCanvasBoxService() {
    }

    /**
     * null when there is no such sandbox.
     */
    public AnalysisCanvasBox load(long boxId) {
        // Only the id column is read, since AnalysisCanvasBox holds nothing else; when no row
        // matches, the null is passed on to the caller.
        DynamicObject boxObj = QueryServiceHelper.queryOne("eb_analysiscanvasbox", "id",
                new QFilter("id", "=", boxId).toArray());
        return boxObj == null ? null : new AnalysisCanvasBox(boxObj.getLong("id"));
    }
}
