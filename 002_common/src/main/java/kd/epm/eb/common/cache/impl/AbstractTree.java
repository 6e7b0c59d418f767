/*
 * Base of the dimension and view member trees, holding members by number; adding a member whose
 * number is already present replaces the earlier one.
 */
package kd.epm.eb.common.cache.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * 成员树：按编码查找成员
 */
public abstract class AbstractTree extends BaseCache {

    private final Map<String, Member> members = new HashMap<>(16);

    protected AbstractTree(Long id, String number, String name) {
        super(id, number, name);
    }

    public Member getMember(String number) {
        // Null when the number is not in this tree.
        return members.get(number);
    }

    public void addMember(Member member) {
        members.put(member.getNumber(), member);
    }
}
