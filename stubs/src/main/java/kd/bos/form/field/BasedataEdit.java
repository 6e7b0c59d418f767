/*
 * Stand-in for the host platform's basedata field: the plug-ins told before its list (F7) opens.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends Control {

    private final List<AbstractFormPlugin> f7Listeners = new ArrayList<>();

    public BasedataEdit(String key) {
        super(key);
    }

    /**
     * The field's own filters: a layout of this host sets none.
     */
    public List<QFilter> getQFilters() {
        return new ArrayList<>();
    }

    public void addBeforeF7SelectListener(AbstractFormPlugin listener) {
        f7Listeners.add(listener);
    }

    /**
     * Host side: the plug-ins told before the list opens.
     */
    public List<AbstractFormPlugin> getF7Listeners() {
        return f7Listeners;
    }
}
