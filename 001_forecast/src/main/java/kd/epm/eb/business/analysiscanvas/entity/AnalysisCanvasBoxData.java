/*
 * Holds one sandbox item's stored data. The id, sandbox and item id are fixed at construction;
 * data can be replaced before saving, as PredictItemService does.
 */
package kd.epm.eb.business.analysiscanvas.entity;

/**
 * 沙盘数据项的数据
 */
public class AnalysisCanvasBoxData {

    /**
     * 0 until saved
     */
    private final Long id;
    private final Long boxId;
    private final String itemId;
    /**
     * The only mutable field; PredictItemService fills it with the item content as JSON text.
     */
    private String data;

    public AnalysisCanvasBoxData(Long id, Long boxId, String itemId, String data) {
        this.id = id;
        this.boxId = boxId;
        this.itemId = itemId;
        this.data = data;
    }

    public Long getId() {
        return id;
    }

    public Long getBoxId() {
        return boxId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
