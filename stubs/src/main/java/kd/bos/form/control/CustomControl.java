/*
 * Stand-in for the host platform's custom control: keeps the data the plug-in sends it, for the
 * client to read.
 */
package kd.bos.form.control;

public class CustomControl extends Control {

    private Object data;

    public CustomControl(String key) {
        super(key);
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Host side: the data last sent.
     */
    public Object getData() {
        return data;
    }
}
