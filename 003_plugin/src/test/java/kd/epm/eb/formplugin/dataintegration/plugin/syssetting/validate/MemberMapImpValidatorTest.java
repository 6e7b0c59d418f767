/*
 * Runs the member-map import validators for BCM, budget and ledger settings over rows built in
 * memory. Each valid row gets its names filled in, and for ledger accounts also the source id.
 * Each bad row's error lands in the shared ImportContext, keyed by row id and then by field. rows
 * builds the input keyed by seq, with ids 11, 12 and so on, so the expected errors can name ids
 * directly.
 */
package kd.epm.eb.formplugin.dataintegration.plugin.syssetting.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.business.billimpexp.ImportContext;
import kd.epm.eb.business.dataintegration.entity.syssetting.BcmSysSetting;
import kd.epm.eb.business.dataintegration.entity.syssetting.EbSysSetting;
import kd.epm.eb.business.dataintegration.entity.syssetting.GlSysSetting;
import kd.epm.eb.common.TestData;

public class MemberMapImpValidatorTest {

    /**
     * Collects the errors of the validRow call; JUnit makes a new test instance for each method,
     * so each test starts with an empty context.
     */
    private final ImportContext context = new ImportContext();

    @BeforeClass
    public static void loadData() {
        TestData.load();
    }

    /**
     * Imported rows by seq from 1, each with id 10 + seq and the given field values.
     */
    @SafeVarargs
    private static Map<Integer, DynamicObject> rows(Map<String, String>... values) {
        Map<Integer, DynamicObject> rows = new LinkedHashMap<>();
        for (int i = 0; i < values.length; i++) {
            // Id 11 + i goes with seq i + 1, so the row with seq 2 has id 12 in the expected error
            // maps.
            DynamicObject row = new DynamicObject("eb_membermapentry");
            row.set("id", 11L + i);
            // Each given key is set as a field of the row, so only the fields a test names are
            // filled.
            values[i].forEach(row::set);
            rows.put(i + 1, row);
        }
        return rows;
    }

    @Test
    public void bcmMembersAreCheckedInTheDimensionAndItsOrgView() {
        BcmSysSetting setting = new BcmSysSetting();
        setting.setModel(2000L);
        setting.setDim(2001L);
        setting.setView(2101L);
        setting.setUseRefField(true);
        setting.setRefDim(2007L);
        Map<Integer, DynamicObject> rows = rows(ImmutableMap.of("sourcenumber", "C100", "assistnumber", "C1None"),
                ImmutableMap.of("sourcenumber", "C200", "assistnumber", "C1None"));
        BcmMemberMapImpValidator validator = new BcmMemberMapImpValidator(setting, context, true);
        validator.validRow(rows);

        // Valid rows get their names filled in from the members found, for both the main column
        // and the assist column.
        assertEquals("Co 100", rows.get(1).getString("sourcename"));
        assertEquals("None", rows.get(2).getString("assistname"));
        // C200 is in another org view
        assertEquals(ImmutableMap.of(12L, ImmutableMap.of("sourcenumber", "C200不存在")), context.getErrorInfos());
        // Only the second row is recorded as an error row.
        assertEquals(1, validator.getErrorRowsSeq().size());
    }

    @Test
    public void budgetMembersAreCheckedInTheModelView() {
        EbSysSetting setting = new EbSysSetting();
        setting.setDim(1001L);
        setting.setView(1101L);
        Map<Integer, DynamicObject> rows = rows(ImmutableMap.of("targetnumber", "E1"), ImmutableMap.of("targetnumber", "E2"));
        // The budget validator also takes model id 1000 and checks the targets against dimension
        // 1001 in view 1101; E2 is not found there.
        new EbMemberMapImpValidator(setting, context, false, 1000L).validRow(rows);

        assertEquals("Co 1", rows.get(1).getString("targetname"));
        assertEquals(ImmutableMap.of(12L, ImmutableMap.of("targetnumber", "E2不存在")), context.getErrorInfos());
    }

    @Test
    public void ledgerAccountsNeedTheirCreateOrg() {
        GlSysSetting setting = new GlSysSetting();
        setting.setBizField("account");
        setting.setGlObj(3401L);
        Map<Integer, DynamicObject> rows = rows(ImmutableMap.of("targetnumber", "1001", "acctorgnumber", "O2"),
                ImmutableMap.of("targetnumber", "1001", "acctorgnumber", "O3"), ImmutableMap.of("targetnumber", "9999"));
        new GlMemberMapImpValidator(setting, context, false).validRow(rows);

        assertEquals("Cash O2", rows.get(1).getString("targetname"));
        assertEquals("Org 2", rows.get(1).getString("acctorgname"));
        // A matched account also fills sourceid with the account's id.
        assertEquals(3302L, rows.get(1).getLong("sourceid"));
        // The row whose create org does not match gets no name.
        assertNull(rows.get(2).getString("targetname"));
        // a create org that matches none of the number's accounts is an error of the whole row
        assertEquals(ImmutableMap.of(12L, Collections.singletonMap(null, "科目编码与创建组织编码不匹配"), 13L,
                ImmutableMap.of("targetnumber", "9999不存在")), context.getErrorInfos());
    }

    @Test
    public void ledgerAssistantDataAndOrgViewMembers() {
        GlSysSetting setting = new GlSysSetting();
        setting.setBizField("assgrp");
        setting.setGlObj(3701L);
        setting.setUseRefField(true);
        setting.setRefBizField("org");
        setting.setRefCostView(3201L);
        // Target numbers are checked as data of object 3701 and assist numbers as org members of
        // cost view 3201; a single row can carry errors in both columns, as row 2 does.
        Map<Integer, DynamicObject> rows = rows(ImmutableMap.of("targetnumber", "D1", "assistnumber", "O1"),
                ImmutableMap.of("targetnumber", "D2", "assistnumber", "O2"));
        new GlMemberMapImpValidator(setting, context, false).validRow(rows);

        assertEquals("Customer 1", rows.get(1).getString("targetname"));
        assertEquals("Org 1", rows.get(1).getString("assistname"));
        assertEquals(ImmutableMap.of(12L, ImmutableMap.of("targetnumber", "D2不存在", "assistnumber", "O2不存在")),
                context.getErrorInfos());
    }
}
