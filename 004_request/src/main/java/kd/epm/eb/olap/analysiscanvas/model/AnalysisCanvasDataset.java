/*
 * Holds a dataset's sequence number in an analysis canvas, read through getSeq.
 */
package kd.epm.eb.olap.analysiscanvas.model;

/**
 * 分析画布的数据集
 */
public class AnalysisCanvasDataset {

    /**
     * 数据集在画布中的序号，沙盘成员为沙盘简码 + 序号
     */
    private int seq;

    public int getSeq() {
        return seq;
    }
}
