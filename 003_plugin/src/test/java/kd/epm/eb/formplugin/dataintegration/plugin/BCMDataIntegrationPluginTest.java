/*
 * Drives the BCM data-integration form through FormView with the plugin attached, against fixtures
 * that TestData loads once for the class. Each test then checks the mapping entry, the
 * integration-range entry, which fields are enabled and what the lookups offer after a user
 * action. Most tests start from openNew. The helpers column, numbers and pick read one entry
 * column, list the numbers a shown list would offer, and close a shown list with the rows of one
 * number. Closing a list hands the selection back to the plugin, which updates the rows in turn.
 */
package kd.epm.eb.formplugin.dataintegration.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.list.ListShowParameter;
import kd.epm.eb.common.TestData;

public class BCMDataIntegrationPluginTest {

    private static final String FORM = "eb_dataintegration_bcm";
    /**
     * Key of the dimension-mapping entry that the plugin builds from the source model; the range
     * entry is addressed by its literal key interangeentry.
     */
    private static final String ENTRY = "bcmdimmapentity";

    /**
     * Loads the shared fixtures once, before any test, so every test reads the same model, dataset
     * and source-model ids.
     */
    @BeforeClass
    public static void loadData() {
        TestData.load();
    }

    /**
     * A new form with budget model 1000, dataset 1100 and source model 2000.
     */
    private static FormView openNew() {
        // Values go in this order because each setValue fires the plugin's change handling: the
        // dataset lookup follows the model, and the mapping rows appear once the source model is
        // set.
        FormView view = FormView.open(new FormShowParameter(FORM), new BCMDataIntegrationPlugin());
        view.setValue("model", 1000L, 0);
        view.setValue("datasetid", 1100L, 0);
        view.setValue("srcmodel", 2000L, 0);
        return view;
    }

    private static List<String> column(FormView view, String entry, String field) {
        // Reads one field from every row of the entry in row order, keeping nulls so blank cells
        // keep their position.
        return view.getModel().getEntryEntity(entry).stream().map(row -> row.getString(field)).collect(Collectors.toList());
    }

    private static List<String> numbers(FormView view, ListShowParameter list) {
        // Lists the numbers of the rows the shown list would offer, in FormView's order, without
        // closing the list.
        return view.listRows(list).stream().map(ListSelectedRow::getNumber).collect(Collectors.toList());
    }

    private static ListSelectedRowCollection pick(FormView view, ListShowParameter list, String number) {
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        // Selects every row with the given number, so a number the list lacks yields an empty
        // selection; closing the list then sends that selection back to the plugin.
        view.listRows(list).stream().filter(row -> row.getNumber().equals(number)).forEach(picked::add);
        view.closeForm(list, picked);
        return picked;
    }

    @Test
    public void sourceModelBuildsTheMappingRows() {
        FormView view = openNew();

        // Ten rows: the first six carry the budget-model dimensions and the last four are source
        // dimensions with no target; Entity and Account pair by number, BudgetPeriod pairs with
        // Year-Period, and Metric, Version and Project get no source.
        assertEquals(Arrays.asList("Entity", "BudgetPeriod", "Account", "Metric", "Version", "Project", null, null, null, null),
                column(view, ENTRY, "bcmdimtarnumber"));
        assertEquals(Arrays.asList("Entity", "Year-Period", "Account", null, null, null, "Currency", "AuditTrail", "Custom1",
                "Scenario"), column(view, ENTRY, "bcmdimsourcenumber"));
        // Point source members are preset only on source-only rows, and point target members only
        // on Version and Project.
        assertEquals(Arrays.asList(null, null, null, null, null, null, "CNY", "RptDS", "C1None", null),
                column(view, ENTRY, "bcmpointsourcemem"));
        assertEquals(Arrays.asList(null, null, null, null, "VNone", "PNone", null, null, null, null),
                column(view, ENTRY, "bcmpointtarmem"));
        // The source org view is filled in on its own once the source model is set.
        assertEquals(2101L, ((DynamicObject) view.getModel().getValue("srcorgview")).getLong("id"));
        // Range rows exist only for Entity, BudgetPeriod, Account and Metric, in mapping order.
        assertEquals(Arrays.asList("Entity", "BudgetPeriod", "Account", "Metric"), column(view, "interangeentry", "rangedimnumber"));
        // source dimension: preset Entity no, Metric yes, a source-only row no
        assertFalse(view.isEnabled("bcmdimsourcename", 0));
        assertTrue(view.isEnabled("bcmdimsourcename", 3));
        assertFalse(view.isEnabled("bcmdimsourcename", 6));
        assertTrue(view.isEnabled("bcmpointsourceshow", 6));
        assertFalse(view.isEnabled("bcmpointsourceshow", 0));
        // Member mapping is open on the paired Entity row but closed on Metric, which has no
        // source dimension; the period row takes no point target member.
        assertTrue(view.isEnabled("bcmdimmemmap", 0));
        assertFalse(view.isEnabled("bcmdimmemmap", 3));
        assertFalse(view.isEnabled("bcmpointtarmemshow", 1));
        // flexpanelap3 is hidden on a new record; the save test finds it visible after a saved
        // record reopens.
        assertFalse(view.isVisible("flexpanelap3"));
    }

    @Test
    public void sourceListsFollowTheSourceModelAndOrgView() {
        FormView view = FormView.open(new FormShowParameter(FORM), new BCMDataIntegrationPlugin());
        // With no source model the org-view lookup opens nothing, and a notification asks for the
        // source model instead.
        assertNull(view.f7("srcorgview", 0));
        assertEquals(Arrays.asList("请选择源体系。"), view.getNotifications());
        view.setValue("srcmodel", 2000L, 0);

        // Once the source model is set, both lookups list that model's data: two org views and the
        // range members Group and C100.
        assertEquals(Arrays.asList("DefaultScheme", "Other"), numbers(view, view.f7("srcorgview", 0)));
        assertEquals(Arrays.asList("Group", "C100"), numbers(view, view.f7("srcrangemembers", 0)));
    }

    @Test
    public void pickedSourceDimensionRegroupsTheRows() {
        FormView view = openNew();
        // Clicking the source-dimension cell on the Metric row shows a list that offers only
        // Custom1.
        view.click("bcmdimsourcename", 3);
        ListShowParameter list = (ListShowParameter) view.getShownForms().get(0);

        assertEquals(Arrays.asList("Custom1"), numbers(view, list));
        pick(view, list, "Custom1");
        // Picking Custom1 moves it onto row 3 and drops its source-only row, so the entry shrinks
        // from ten rows to nine and the preset point source member C1None moves with it.
        assertEquals(Arrays.asList("Entity", "Year-Period", "Account", "Custom1", null, null, "Currency", "AuditTrail",
                "Scenario"), column(view, ENTRY, "bcmdimsourcenumber"));
        assertEquals("C1None", view.getModel().getEntryRowEntity(ENTRY, 3).getString("bcmpointsourcemem"));

        // the member mapping needs the source dimension; with it the list holds that pair's mappings
        view.f7("bcmdimmemmap", 4);
        assertEquals(Arrays.asList("请选择源维度。"), view.getNotifications());
        // Row 3 now has Custom1 as its source; row 4 (Version) still has none, so its lookup only
        // raised the notification.
        ListShowParameter mappings = view.f7("bcmdimmemmap", 3);
        assertEquals(Arrays.asList("MAP1"), numbers(view, mappings));
        pick(view, mappings, "MAP1");
        // Choosing a member mapping clears the row's point source member.
        assertNull(view.getModel().getEntryRowEntity(ENTRY, 3).getString("bcmpointsourcemem"));
    }

    @Test
    public void pointTargetMemberIsPickedInTheDatasetsView() {
        FormView view = openNew();
        // the period takes no point target
        view.click("bcmpointtarmemshow", 1);
        assertTrue(view.getShownForms().isEmpty());
        // A mapping is set on Entity first, so the test can check that cancelling the member list
        // keeps it and picking a member clears it.
        pick(view, view.f7("bcmdimmemmap", 0), "MAP2");
        view.click("bcmpointtarmemshow", 0);
        ListShowParameter members = (ListShowParameter) view.getShownForms().get(0);

        // Entity uses view 1101 in dataset 1100
        assertEquals(Arrays.asList("E", "E1"), numbers(view, members));
        // Closing with null acts as a cancel and leaves the row's mapping in place.
        view.closeForm(members, null);
        assertEquals("MAP2", ((DynamicObject) view.getModel().getEntryRowEntity(ENTRY, 0).get("bcmdimmemmap")).getString("number"));
        view.click("bcmpointtarmemshow", 0);
        pick(view, (ListShowParameter) view.getShownForms().get(0), "E1");
        DynamicObject row = view.getModel().getEntryRowEntity(ENTRY, 0);
        // Picking E1 stores its number and its name on the row and clears the member mapping.
        assertEquals(Arrays.asList("E1", "Co 1", null), Arrays.asList(row.getString("bcmpointtarmem"),
                row.getString("bcmpointtarmemshow"), row.get("bcmdimmemmap")));
        // Once Entity has a point target, its range row is dropped and three range rows remain.
        assertEquals(Arrays.asList("BudgetPeriod", "Account", "Metric"), column(view, "interangeentry", "rangedimnumber"));
    }

    @Test
    public void datasetsFollowTheBudgetModel() {
        // Adds a second model with a dataset of its own, so the test can see the dataset lookup
        // follow the model.
        DB.update(null, "insert into t_eb_model (fid, fnumber, fname, fversion) values (1900, 'M9', 'Other', 0)", null);
        DB.update(null, "insert into t_eb_dataset (fid, fmodel, fnumber, fname) values (1901, 1900, 'DS9', 'Other')", null);
        FormView view = openNew();
        assertEquals(Arrays.asList("DS1"), numbers(view, view.f7("datasetid", 0)));

        // Changing the model clears the dataset and empties the mapping entry.
        view.setValue("model", 1900L, 0);
        assertNull(view.getModel().getValue("datasetid"));
        assertTrue(view.getModel().getEntryEntity(ENTRY).isEmpty());
        assertEquals(Arrays.asList("DS9"), numbers(view, view.f7("datasetid", 0)));
    }

    @Test
    public void saveChecksTheRowsAndReopeningRefreshesNames() {
        FormView view = openNew();
        // Row 3 is Metric, which has no source dimension, so it gets the point target member
        // Amount.
        view.click("bcmpointtarmemshow", 3);
        pick(view, (ListShowParameter) view.getShownForms().get(0), "Amount");

        // Save is refused while the source-only Scenario row lacks a source member, and the first
        // notification names Scenario.
        assertFalse(view.invokeOperation("save"));
        assertEquals("请配置源维度【Scenario】的源成员。", view.getNotifications().get(0));
        view.click("bcmpointsourceshow", 9);
        pick(view, (ListShowParameter) view.getShownForms().get(0), "Actual");
        assertEquals("Actual", view.getModel().getEntryRowEntity(ENTRY, 9).getString("bcmpointsourcemem"));
        assertFalse(view.invokeOperation("save"));
        // The second refusal asks for ranges on Entity, Period and Account; the loop below fills
        // the three range rows.
        assertEquals("请设置维度【Entity,Period,Account】的集成范围。", view.getNotifications().get(1));
        for (int row = 0; row < 3; row++) {
            view.setValue("rangemembers", "all", row);
        }
        assertTrue(view.invokeOperation("save"));

        // The Currency dimension (id 2005, row 6) is renamed in the database only while the saved
        // record reopens, then renamed back, so later tests see the fixture name again.
        DB.update(null, "update t_bcm_dimension set fname = 'Currency 2' where fid = 2005", null);
        FormShowParameter saved = new FormShowParameter(FORM);
        saved.setPkId(view.getFormShowParameter().getPkId());
        FormView reopened = FormView.open(saved, new BCMDataIntegrationPlugin());
        DB.update(null, "update t_bcm_dimension set fname = 'Currency' where fid = 2005", null);

        // The reopened form shows the new name, so source dimension names are read when the form
        // loads and not taken from the saved row.
        assertEquals("Currency 2", reopened.getModel().getEntryRowEntity(ENTRY, 6).getString("bcmdimsourcename"));
        assertEquals("all", reopened.getModel().getEntryRowEntity("interangeentry", 0).getString("rangemembers"));
        assertTrue(reopened.isVisible("flexpanelap3"));
    }
}
