/*
 * Immutable holder for a sandbox id, built by AnalysisCanvasBoxService.load.
 */
package kd.epm.eb.business.analysiscanvas.entity;

/**
 * 分析画布沙盘
 */
public class AnalysisCanvasBox {

    private final Long id;

    public AnalysisCanvasBox(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
