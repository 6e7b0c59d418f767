/*
 * Wraps a sequence of members so it can key a map: equality and hash compare the elements in
 * order, so the same members in another order make a different key.
 */
package kd.epm.eb.common.cache.impl;

import java.util.Arrays;

/**
 * 成员组合键，可作为 Map 的键
 */
public class MembersKey {

    private final Object[] keys;

    public MembersKey(Object... keys) {
        // The varargs array is kept as given; changing it after the key is in a map changes its
        // hash.
        this.keys = keys;
    }

    public Object[] getKeys() {
        return keys;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MembersKey && Arrays.equals(keys, ((MembersKey) o).keys);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(keys);
    }
}
