/*
 * Carries a click on a mapping entry cell, with the column key and row index sent by the custom
 * control. isRef marks assist-dimension columns by the key prefix assist, such as assistnumber.
 */
package kd.epm.eb.formplugin.PCPage.event.dataintegration;

import kd.epm.eb.formplugin.PCPage.event.PCPageEvent;

/**
 * 映射分录单元格点击：列标识及行
 */
public class CellClickEvent extends PCPageEvent {

    private final String colKey;
    private final int row;

    public CellClickEvent(String colKey, int row) {
        this.colKey = colKey;
        this.row = row;
    }

    public String getColKey() {
        return colKey;
    }

    public int getRow() {
        return row;
    }

    /**
     * 是否辅助维度（副字段）的列
     */
    public boolean isRef() {
        return colKey.startsWith("assist");
    }
}
