/*
 * Reads a dataset's business rules from eb_bizrule through one lazily created shared instance, and
 * tells whether a cell is the target of one of them. RuleExecutionService calls the same getRules
 * query to run rule chains.
 */
package kd.epm.eb.business.bizrule;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 业务规则查找。规则属于数据集：在某一维度上，目标成员的单元格 = 源成员的单元格 × 系数，其余维度成员相同
 */
public class RuleFindService {

    private static final String ENTITY_NAME = "eb_bizrule";

    private static class InnerClass {
        private static final RuleFindService instance = new RuleFindService();
    }

    public static RuleFindService getInstance() {
        return InnerClass.instance;
    }

    private RuleFindService() {
    }

    /**
     * 单元格是否为规则的目标单元格
     */
    public boolean checkCellDetailHasRule(long modelId, long datasetId, Map<String, String> memberMap) {
        // The rules are queried anew on each call. A cell matches when its member on a rule's
        // dimension equals that rule's target; a cell with no member on that dimension never
        // matches.
        return this.getRules(datasetId).stream()
                .anyMatch(rule -> rule.getString("target").equals(memberMap.get(rule.getString("dimension"))));
    }

    /**
     * 数据集的规则
     */
    public DynamicObjectCollection getRules(long datasetId) {
        // Each row carries the dimension, source, target and coefficient, which callers read with
        // getString.
        return QueryServiceHelper.query(ENTITY_NAME, "id,dimension,source,target,coefficient",
                new QFilter("dataset", "=", datasetId).toArray());
    }
}
