/*
 * Drives the BCM source-system setting form, opened with a saved BcmSysSetting or with none and
 * flagged as the source system. The tests check how the dimension, org view and assist-dimension
 * fields react, what the confirm button returns, and how the custom member-mapping grid handles
 * cell clicks. open sets BCM model 2000 after opening, so every test works on that model's
 * dimensions. numbers lists what a lookup would offer, and number reads the number of a base-data
 * field, or null when the field is empty.
 */
package kd.epm.eb.formplugin.dataintegration.plugin.syssetting;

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
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.CustomControl;
import kd.bos.list.ListShowParameter;
import kd.epm.eb.business.dataintegration.entity.syssetting.BcmSysSetting;
import kd.epm.eb.common.TestData;
import kd.epm.eb.common.pojo.MemberMapF7ValPojo;
import kd.epm.eb.formplugin.PCPage.event.dataintegration.EntryExpEvent;

public class IntegrationBcmSysFormPluginTest {

    @BeforeClass
    public static void loadData() {
        TestData.load();
    }

    /**
     * The source system's setting form, opened with a saved setting or none, its model set.
     */
    private static FormView open(BcmSysSetting setting) {
        FormShowParameter parameter = new FormShowParameter("eb_bcmsyssetting");
        // A null setting opens the form blank, which is how most tests here start.
        parameter.setCustomParam(IntegrationSysFormBasePlugin.SETTING_PARAM, setting);
        parameter.setCustomParam(IntegrationSysFormBasePlugin.SOURCE_SYSTEM_PARAM, true);
        FormView view = FormView.open(parameter, new IntegrationBcmSysFormPlugin());
        view.setValue("bcmmodel", 2000L, 0);
        return view;
    }

    private static List<String> numbers(FormView view, ListShowParameter list) {
        return view.listRows(list).stream().map(ListSelectedRow::getNumber).collect(Collectors.toList());
    }

    private static String number(FormView view, String key) {
        DynamicObject value = (DynamicObject) view.getModel().getValue(key);
        return value == null ? null : value.getString("number");
    }

    @Test
    public void savedSettingIsFilledBackAndConfirmed() {
        BcmSysSetting setting = new BcmSysSetting();
        setting.setModel(2000L);
        setting.setDim(2001L);
        setting.setView(2101L);
        setting.setUseRefField(true);
        setting.setRefDim(2007L);
        FormView view = open(setting);

        // The saved ref dimension 2007 is filled back as Custom1; with the dimension and the
        // assist field set, the org view and assist dimension show while the assist org view stays
        // hidden.
        assertEquals("Custom1", number(view, "refbcmdim"));
        assertTrue(view.isVisible("bcmview"));
        assertTrue(view.isVisible("refbcmdim"));
        assertFalse(view.isVisible("refbcmview"));
        view.click("btnok", 0);
        // Confirming returns a setting built from the form: the view and the flag come back, the
        // ref dimension comes back by its number, and no ref view is set.
        BcmSysSetting confirmed = (BcmSysSetting) view.getReturnData();
        assertEquals(Long.valueOf(2101L), confirmed.getView());
        assertTrue(confirmed.isUseRefField());
        assertEquals("Custom1", confirmed.getRefDimNum());
        assertNull(confirmed.getRefView());
    }

    @Test
    public void yearTakesPeriodAsItsAssistDimension() {
        FormView view = open(null);
        assertFalse(view.isVisible("refbcmdim"));
        // Choosing dimension 2003 turns the assist field on, fills Period as the assist dimension
        // and locks it, and hides the org view.
        view.setValue("bcmdim", 2003L, 0);

        assertEquals(true, view.getModel().getValue("useassistfield"));
        assertEquals("Period", number(view, "refbcmdim"));
        assertTrue(view.isVisible("refbcmdim"));
        assertFalse(view.isEnabled("refbcmdim", -1));
        assertFalse(view.isVisible("bcmview"));
    }

    @Test
    public void confirmNeedsADimensionAndForEntityAView() {
        FormView view = open(null);
        // The first confirm has no dimension and the second has Entity (2001) but no org view;
        // each adds one notification and neither returns data.
        view.click("btnok", 0);
        view.setValue("bcmdim", 2001L, 0);
        view.click("btnok", 0);

        assertEquals(Arrays.asList("请先选择维度", "请先选择组织视图"), view.getNotifications());
        assertNull(view.getReturnData());
    }

    @Test
    public void dimensionListsLeaveOutPeriodAndTheSourceDimension() {
        FormView view = open(null);
        // The dimension lookup offers every dimension of the model except Period.
        assertEquals(Arrays.asList("Entity", "Account", "Year", "Currency", "AuditTrail", "Custom1", "Scenario"),
                numbers(view, view.f7("bcmdim", 0)));
        view.setValue("useassistfield", true, 0);
        // With no main dimension chosen the assist list is empty; once Entity is chosen, it offers
        // the same list less Entity.
        assertEquals(Arrays.asList(), numbers(view, view.f7("refbcmdim", 0)));
        view.setValue("bcmdim", 2001L, 0);

        assertEquals(Arrays.asList("Account", "Year", "Currency", "AuditTrail", "Custom1", "Scenario"),
                numbers(view, view.f7("refbcmdim", 0)));
        assertEquals(Arrays.asList("DefaultScheme", "Other"), numbers(view, view.f7("bcmview", 0)));
    }

    @Test
    public void mappingCellTakesAPickedMemberWithItsLeafFlag() {
        FormView view = open(null);
        // The grid needs a row to click; the first click comes before any dimension is set and
        // only raises a notification.
        view.getModel().createNewEntryRow("entryentity");
        // Payload the grid sends with a cell click, naming the column and the row.
        String click = "{'colKey': 'sourcenumber', 'row': 0}";
        view.customEvent("mapentryap", "cellClick", click);
        assertEquals(Arrays.asList("请先选择维度"), view.getNotifications());
        view.setValue("bcmdim", 2001L, 0);
        view.setValue("bcmview", 2101L, 0);
        CustomControl control = view.getControl("mapentryap");

        // Each pass picks one member through the same cell and checks that its number lands on the
        // row and that the data sent back to the grid carries the leaf flag: false for Group, true
        // for C100.
        for (String member : new String[] { "Group", "C100" }) {
            view.customEvent("mapentryap", "cellClick", click);
            ListShowParameter list = (ListShowParameter) view.getShownForms().get(0);
            assertEquals(Arrays.asList("Group", "C100"), numbers(view, list));
            ListSelectedRowCollection picked = new ListSelectedRowCollection();
            view.listRows(list).stream().filter(row -> row.getNumber().equals(member)).forEach(picked::add);
            view.closeForm(list, picked);
            assertEquals(member, view.getModel().getEntryRowEntity("entryentity", 0).getString("sourcenumber"));
            // Group has C100 under it in this view
            assertEquals("C100".equals(member), ((MemberMapF7ValPojo) control.getData()).isLeaf());
        }
        // Expanding the entry sends data back that turns on the range column.
        view.customEvent("mapentryap", "entryExp", "{}");
        assertTrue(((EntryExpEvent) control.getData()).isShowRangeCol());

        // Switching to another BCM model clears the dimension and the source numbers already
        // mapped in the grid.
        view.setValue("bcmmodel", 2900L, 0);
        assertNull(view.getModel().getValue("bcmdim"));
        assertNull(view.getModel().getEntryRowEntity("entryentity", 0).getString("sourcenumber"));
    }
}
