package common.synth.mapping;

import java.util.HashMap;
import java.util.Map;

/** Maps an index to another index; lookup gives -1 for an index that is not mapped. */
public class IndexMap {
    private final Map<Integer, Integer> map = new HashMap<>();

    public int lookup(int key) {
        Integer value = map.get(key);
        return value == null ? -1 : value;
    }

    public void put(int key, int value) {
        map.put(key, value);
    }
}
