/*
 * Mutable bean for one canvas item: a string id and its content as a fastjson JSONObject, which
 * PredictItemService stores in the sandbox as JSON text.
 */
package kd.epm.eb.business.analysiscanvas.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 分析画布沙盘的数据项
 */
public class CustomItem {

    private String id;
    /**
     * 数据项内容
     */
    private JSONObject c;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public JSONObject getC() {
        return c;
    }

    public void setC(JSONObject c) {
        this.c = c;
    }
}
