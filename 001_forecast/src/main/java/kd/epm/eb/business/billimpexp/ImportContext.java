package kd.epm.eb.business.billimpexp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 引入上下文：按行 id 记录的错误
 */
public class ImportContext {

    /**
     * Row id to its errors by column key; the key is null for an error of the whole row.
     */
    private final Map<Long, Map<String, String>> errorInfos = new LinkedHashMap<>(16);

    public void addErrorInfo(String colKey, String message, Long rowId) {
        errorInfos.computeIfAbsent(rowId, key -> new LinkedHashMap<>(4)).put(colKey, message);
    }

    public Map<Long, Map<String, String>> getErrorInfos() {
        return errorInfos;
    }
}
