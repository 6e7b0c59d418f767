/*
 * A dimension is its base member tree plus its views by id. getMember(viewId, number) reads the
 * base tree for a null or 0 view and otherwise only that view, so a number present only in the
 * base tree is not found through a view.
 */
package kd.epm.eb.common.cache.impl;

import java.util.HashMap;
import java.util.Map;

import kd.epm.eb.common.utils.IDUtils;

/**
 * 维度：基础成员树及其视图
 */
public class Dimension extends AbstractTree {

    /**
     * Prefix of the none member number: a short number "V" gives "VNone".
     */
    private final String shortNumber;
    private final boolean preset;
    private final Map<Long, View> views = new HashMap<>(16);

    public Dimension(Long id, String number, String name, String shortNumber, boolean preset) {
        super(id, number, name);
        this.shortNumber = shortNumber;
        this.preset = preset;
    }

    /**
     * 空成员编码：简码 + None
     */
    public String getNoneNumber() {
        return shortNumber + "None";
    }

    public boolean isPreset() {
        return preset;
    }

    /**
     * A null or 0 view means the base tree; an unknown view has no members.
     */
    public Member getMember(Long viewId, String number) {
        if (IDUtils.isEmptyLong(viewId)) {
            return this.getMember(number);
        }
        View view = this.getView(viewId);
        // An unknown view id gives null rather than falling back to the base tree.
        return view == null ? null : view.getMember(number);
    }

    public View getView(Long viewId) {
        return views.get(viewId);
    }

    public void addView(View view) {
        // A view with an id already present replaces the earlier one.
        views.put(view.getId(), view);
    }
}
