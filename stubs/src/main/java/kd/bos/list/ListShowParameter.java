/*
 * Stand-in for the host platform's list show parameter: the list of an entity's rows.
 */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private ListFilterParameter listFilterParameter = new ListFilterParameter();
    /**
     * Stored only; unlike the platform's list, nothing here acts on selectedRow or multiSelect.
     */
    private Object selectedRow;
    private boolean multiSelect;

    public ListShowParameter(String formId) {
        super(formId);
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }

    public void setSelectedRow(Object selectedRow) {
        this.selectedRow = selectedRow;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }
}
