/*
 * Stand-in for the host platform's form plug-in: the view, the model and the controls, and the
 * events the host raises, doing nothing by default.
 */
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;

public abstract class AbstractFormPlugin {

    private FormView view;

    /**
     * Host side: the view the plug-in serves.
     */
    public void setView(FormView view) {
        this.view = view;
    }

    public FormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public void addClickListeners(String... keys) {
        for (String key : keys) {
            this.getControl(key).getClickListeners().add(this);
        }
    }

    public void addF7SelectListener(AbstractFormPlugin listener, String... keys) {
        for (String key : keys) {
            ((BasedataEdit) this.getControl(key)).addBeforeF7SelectListener(listener);
        }
    }

    public void initialize() {
    }

    public void registerListener(EventObject e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void afterLoadData(EventObject e) {
    }

    public void afterBindData(EventObject e) {
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    public void click(EventObject evt) {
    }

    public void beforeF7Select(BeforeF7SelectEvent event) {
    }

    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
    }

    public void entryGridBindData(EntryGridBindDataEvent e) {
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    public void customEvent(CustomEventArgs e) {
    }
}
