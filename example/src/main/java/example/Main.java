/*
 * Every step works on ids that first finds, taking the lowest id in each table. The form steps
 * follow the order the plugin tests use: budget model, dataset, then source model. Results go to
 * standard output: the mapping rows with their enabled flags, the save outcome, the confirmed
 * setting as JSON or the notifications, and the dataset's cube cells.
 */
package example;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import cubestore.CubeStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.forecast.PredictResultService;
import kd.epm.eb.business.forecast.WriteService;
import kd.epm.eb.business.forecast.model.PredModel;
import kd.epm.eb.formplugin.dataintegration.plugin.BCMDataIntegrationPlugin;
import kd.epm.eb.formplugin.dataintegration.plugin.syssetting.IntegrationBcmSysFormPlugin;
import kd.epm.eb.formplugin.dataintegration.plugin.syssetting.IntegrationSysFormBasePlugin;

/**
 * The start: boots the host stand-in with the schema and the data file named on the command line,
 * then does as the platform would: the BCM data-integration form for a new record, the BCM
 * system-setting form, and a prediction written into the cube.
 */
public class Main {

    public static void main(String[] args) throws IOException {
        // args[0] is the path of the data script, read as UTF-8; the reader is closed once the
        // script has run and before any query.
        try (Reader data = Files.newBufferedReader(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            DB.runScript(data);
        }
        // first returns 0 for an empty table, and the steps below go on with that id.
        long modelId = first("eb_model", null);
        // The dataset is looked up within the chosen model, so the form gets a dataset that
        // belongs to it.
        long datasetId = first("eb_dataset", new QFilter("model", "=", modelId));
        long bcmModelId = first("bcm_model", null);

        FormView integration = FormView.open(new FormShowParameter("eb_dataintegration_bcm"), new BCMDataIntegrationPlugin());
        integration.setValue("model", modelId, 0);
        integration.setValue("datasetid", datasetId, 0);
        integration.setValue("srcmodel", bcmModelId, 0);
        List<DynamicObject> rows = integration.getModel().getEntryEntity("bcmdimmapentity");
        // the Metric row has no source dimension: its point target member is picked from the list
        for (int row = 0; row < rows.size(); row++) {
            // Only the Metric row is handled here; clicking its point target cell shows a member
            // list.
            if ("Metric".equals(rows.get(row).get("bcmdimtarnumber"))) {
                integration.click("bcmpointtarmemshow", row);
                ListShowParameter members = (ListShowParameter) integration.getShownForms().get(0);
                ListSelectedRowCollection picked = new ListSelectedRowCollection();
                // Takes the first member the list offers.
                picked.add(integration.listRows(members).get(0));
                integration.closeForm(members, picked);
            }
        }
        // The size of the range entry is read again on each pass; every range row is set to all,
        // since save is refused while a dimension has no range.
        for (int row = 0; row < integration.getModel().getEntryEntity("interangeentry").size(); row++) {
            integration.setValue("rangemembers", "all", row);
        }
        System.out.println("Dimension mapping (target / source / point target / point source; enabled: source, point source, mapping, point target):");
        for (int row = 0; row < rows.size(); row++) {
            DynamicObject mapping = rows.get(row);
            System.out.printf("  %s / %s / %s / %s; %s %s %s %s%n", mapping.get("bcmdimtarnumber"),
                    mapping.get("bcmdimsourcenumber"), mapping.get("bcmpointtarmem"), mapping.get("bcmpointsourcemem"),
                    integration.isEnabled("bcmdimsourcename", row), integration.isEnabled("bcmpointsourceshow", row),
                    integration.isEnabled("bcmdimmemmap", row), integration.isEnabled("bcmpointtarmemshow", row));
        }
        // When save is refused, the form's notifications are printed instead.
        System.out.println("Save: " + (integration.invokeOperation("save") ? "saved" : integration.getNotifications()));

        FormShowParameter settingForm = new FormShowParameter("eb_bcmsyssetting");
        // No setting param is passed, so the form opens blank.
        settingForm.setCustomParam(IntegrationSysFormBasePlugin.SOURCE_SYSTEM_PARAM, true);
        FormView setting = FormView.open(settingForm, new IntegrationBcmSysFormPlugin());
        setting.setValue("bcmmodel", bcmModelId, 0);
        // Takes the model's first dimension and first org scheme; confirm requires an org view
        // when the dimension is Entity.
        setting.setValue("bcmdim", first("bcm_dimension", new QFilter("model", "=", bcmModelId)), 0);
        setting.setValue("bcmview", first("bcm_cslscheme", new QFilter("model", "=", bcmModelId)), 0);
        setting.click("btnok", 0);
        // getReturnData is null when confirm was refused, and the notifications are printed then.
        System.out.println("System setting: " + (setting.getReturnData() != null
                ? JSON.toJSONString(setting.getReturnData()) : setting.getNotifications()));

        long recordId = first("eb_predict_record", null);
        // The results of the first prediction record go to the same model and dataset the form
        // used, so the cells printed below include them.
        List<PredModel> predictions = PredictResultService.getInstance().queryRecordResult(modelId, recordId, 1);
        WriteService.getInstance().write(modelId, datasetId, null, null, predictions);
        System.out.println("Cube cells of the dataset:");
        // Prints each stored cell as its member map and its value.
        CubeStore.cells(modelId, datasetId).forEach((members, value) -> System.out.println("  " + members + " = " + value));
        // the model cache's clean-up thread would keep the JVM alive
        System.exit(0);
    }

    /**
     * The first id of an entity's rows that the filter picks, 0 when there is none.
     */
    private static long first(String entityName, QFilter filter) {
        // Sorting by id makes the first row the lowest id; a null filter queries all rows of the
        // entity.
        List<DynamicObject> rows = QueryServiceHelper.query(entityName, "id", filter == null ? null : filter.toArray(), "id");
        return rows.isEmpty() ? 0L : rows.get(0).getLong("id");
    }
}
