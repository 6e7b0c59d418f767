/*
 * Carries whether the integration range column is shown. A plugin sets the flag, and then the
 * whole event is sent back to the control as its data.
 */
package kd.epm.eb.formplugin.PCPage.event.dataintegration;

import kd.epm.eb.formplugin.PCPage.event.PCPageEvent;

/**
 * 映射分录的列设置，应答发回控件
 */
public class EntryExpEvent extends PCPageEvent {

    private boolean showRangeCol;

    public boolean isShowRangeCol() {
        return showRangeCol;
    }

    public void setShowRangeCol(boolean showRangeCol) {
        this.showRangeCol = showRangeCol;
    }
}
