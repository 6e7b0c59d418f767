/*
 * Propagates changed cells through a dataset's business rules. The rules are read once. Each round
 * derives target cells from cells whose member on a rule's dimension equals that rule's source,
 * then saves the targets through SaveBizTemplate. The cells that the save returns feed the next
 * round. The set of computed target member maps lives for one call and is shared across all its
 * rounds.
 */
package kd.epm.eb.business.bizrule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.olap.service.biztemplate.SaveBizTemplate;
import kd.epm.eb.olap.service.request.SaveRequest;

/**
 * 业务规则执行
 */
public class RuleExecutionService {

    private static class InnerClass {
        private static final RuleExecutionService instance = new RuleExecutionService();
    }

    public static RuleExecutionService getInstance() {
        return InnerClass.instance;
    }

    private RuleExecutionService() {
    }

    /**
     * 执行规则链：变化的单元格是规则的源时计算目标单元格并保存，再以保存后变化的单元格继续，直到没有变化。
     * A target cell is computed at most once in one chain, so rules that form a cycle still end.
     */
    public void executeRuleChain(Object context, long datasetId, long modelId, List<BGCell> changedCells,
                                 String executeType) {
        // Rules are read once per chain, so rule edits made while the chain runs do not affect it.
        DynamicObjectCollection rules = RuleFindService.getInstance().getRules(datasetId);
        // Member maps are compared by content, so two cells with equal dimension-member pairs
        // count as one target.
        Set<Map<String, String>> computed = new HashSet<>(16);
        List<BGCell> cells = changedCells;
        // The loop ends when a save returns no cells or when a round yields no new target.
        while (CollectionUtils.isNotEmpty(cells)) {
            List<BGCell> targets = new ArrayList<>(16);
            for (DynamicObject rule : rules) {
                String dimNumber = rule.getString("dimension");
                for (BGCell cell : cells) {
                    // equals is called on the rule's source, so it must be non-null; a cell with
                    // no member on the rule's dimension never matches.
                    if (rule.getString("source").equals(cell.getMemberMap().get(dimNumber))) {
                        // The copy leaves the source cell's map untouched; only the rule's
                        // dimension changes. Example: {Account=A, Entity=E} with a rule on Account
                        // from A to B gives {Account=B, Entity=E}.
                        Map<String, String> memberMap = new LinkedHashMap<>(cell.getMemberMap());
                        memberMap.put(dimNumber, rule.getString("target"));
                        // add returns false for a target already derived in this chain, in this
                        // round or an earlier one, and that target is skipped.
                        if (!computed.add(memberMap)) {
                            continue;
                        }
                        // The value is converted to BigDecimal through its string form and
                        // multiplied by the coefficient text. Example: value 200 with coefficient
                        // 0.5 gives 100.0.
                        targets.add(new BGCell(memberMap, new BigDecimal(cell.getValue().toString())
                                .multiply(new BigDecimal(rule.getString("coefficient")))));
                    }
                }
            }
            if (targets.isEmpty()) {
                return;
            }
            // The cells the save reports as changed become the next round's sources, so one rule's
            // target can serve as another rule's source.
            cells = SaveBizTemplate.newInstance().doService(new SaveRequest(modelId, datasetId, targets));
        }
    }
}
