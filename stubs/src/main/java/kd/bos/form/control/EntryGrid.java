/*
 * Stand-in for the host platform's entry grid: the plug-ins told when its rows are bound.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.plugin.AbstractFormPlugin;

public class EntryGrid extends Control {

    private final List<AbstractFormPlugin> dataBindListeners = new ArrayList<>();

    public EntryGrid(String key) {
        super(key);
    }

    public String getEntryKey() {
        return this.getKey();
    }

    public void addDataBindListener(AbstractFormPlugin listener) {
        dataBindListeners.add(listener);
    }

    /**
     * Host side: the plug-ins told when the rows are bound.
     */
    public List<AbstractFormPlugin> getDataBindListeners() {
        return dataBindListeners;
    }
}
