/*
 * A cell of data: a map from dimension number to member number, plus the cell's value. The map is
 * stored as passed. The value may start null and be set later. toString prints the map, then "=",
 * then the value.
 */
package kd.epm.eb.common.olapdao;

import java.util.Map;

/**
 * 单元格：维度编码 - 成员编码，及其值
 */
public class BGCell {

    private final Map<String, String> memberMap;
    private Object value;

    public BGCell(Map<String, String> memberMap) {
        this.memberMap = memberMap;
    }

    public BGCell(Map<String, String> memberMap, Object value) {
        this.memberMap = memberMap;
        this.value = value;
    }

    public Map<String, String> getMemberMap() {
        return memberMap;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return memberMap + "=" + value;
    }
}
