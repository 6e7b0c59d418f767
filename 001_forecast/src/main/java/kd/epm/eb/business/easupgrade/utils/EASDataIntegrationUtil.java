/*
 * Static helpers that build query filters for bcm member mapping. One builds a single filter over
 * mapping rows of a given type; the other builds a list of filters over bcm dimension members. An
 * optional view joins a filter only when IDUtils.isNotNull accepts it.
 */
package kd.epm.eb.business.easupgrade.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.epm.eb.common.dataintegration.DataIntegrationType;
import kd.epm.eb.common.utils.IDUtils;

/**
 * 数据集成工具类
 */
public class EASDataIntegrationUtil {

    /**
     * 成员映射（eb_membermap）的过滤：该类型下，bcm 维度（及组织视图）与预算维度（及视图）间的映射
     */
    public static QFilter getBcmDimMemberMapFilter(DataIntegrationType type, Long sourceModelId, Long sourceDimId,
                                                   Long sourceOrgViewId, Long modelId, Long datasetId,
                                                   Long dimensionId, Long viewId) {
        // type.name() matches on the enum constant's name; these five conditions are always
        // present and joined with and.
        QFilter qFilter = new QFilter("type", "=", type.name()).and("srcmodel", "=", sourceModelId)
                .and("srcdim", "=", sourceDimId).and("model", "=", modelId).and("dimension", "=", dimensionId);
        // With no source view, the filter matches mappings for any source view; the same holds for
        // viewId below.
        if (IDUtils.isNotNull(sourceOrgViewId)) {
            qFilter.and("srcview", "=", sourceOrgViewId);
        }
        if (IDUtils.isNotNull(viewId)) {
            qFilter.and("view", "=", viewId);
        }
        return qFilter;
    }

    /**
     * bcm 维度成员的过滤：体系、维度，及给出时的组织视图；调用方可追加
     */
    public static List<QFilter> getBcmDimFilters(Long modelId, Long dimId, Long viewId) {
        List<QFilter> qFilters = new ArrayList<>(4);
        qFilters.add(new QFilter("model", "=", modelId));
        qFilters.add(new QFilter("dimension", "=", dimId));
        // The list has two filters with no view and three with one.
        if (IDUtils.isNotNull(viewId)) {
            qFilters.add(new QFilter("cslscheme", "=", viewId));
        }
        return qFilters;
    }
}
