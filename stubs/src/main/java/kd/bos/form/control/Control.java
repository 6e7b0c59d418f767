/*
 * Stand-in for the host platform's control: its key and the plug-ins told of its clicks.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.plugin.AbstractFormPlugin;

public class Control {

    private final String key;
    private final List<AbstractFormPlugin> clickListeners = new ArrayList<>();

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Host side: the plug-ins told of the control's clicks.
     */
    public List<AbstractFormPlugin> getClickListeners() {
        return clickListeners;
    }
}
