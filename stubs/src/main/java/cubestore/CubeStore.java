/*
 * Stand-in for the cube (OLAP) server: keeps the saved cells per model and dataset in memory and
 * tells whether a save changed the stored value.
 */
package cubestore;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CubeStore {

    private static final Map<String, Map<Map<String, String>, Object>> CUBES = new ConcurrentHashMap<>();

    /**
     * Stores the cell's value; true when the stored value changed.
     */
    public static boolean save(long modelId, long datasetId, Map<String, String> members, Object value) {
        Object old = cube(modelId, datasetId).put(new HashMap<>(members), value);
        if (old == null || value == null) {
            return old != value;
        }
        return new BigDecimal(old.toString()).compareTo(new BigDecimal(value.toString())) != 0;
    }

    /**
     * The stored cells of a model's dataset: members to value.
     */
    public static Map<Map<String, String>, Object> cells(long modelId, long datasetId) {
        return Collections.unmodifiableMap(cube(modelId, datasetId));
    }

    private static Map<Map<String, String>, Object> cube(long modelId, long datasetId) {
        return CUBES.computeIfAbsent(modelId + "!" + datasetId, key -> new ConcurrentHashMap<>());
    }
}
