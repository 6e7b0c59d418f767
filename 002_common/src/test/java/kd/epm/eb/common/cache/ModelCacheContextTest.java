/*
 * Tests ModelCacheContext against model 5000, which is inserted once before the class runs. The
 * tests cover loading dimensions, views and members from the tables, when a cached model is reused
 * or rebuilt, and the failure for an unknown model. After each test the language goes back to
 * Chinese and the thread's context is removed. Names renamed by one test stay in the tables.
 */
package kd.epm.eb.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;

import java.util.stream.Collectors;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.lang.Lang;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.utils.CubeUtils;

public class ModelCacheContextTest {

    private static final Long MODEL = 5000L;

    @BeforeClass
    public static void insertModel() {
        // Model 5000 has an Entity dimension (5001, short number E) and a Metric dimension (5002).
        // E1 is a child of E, and Amount has data type 1. View 5101 of Entity holds only E.
        // Dataset 5100 lists Metric at seq 1 with no view and Entity at seq 2 with view 5101.
        String[] rows = {
            "insert into t_eb_model (fid, fnumber, fname, fversion) values (5000, 'M5', 'Cached', 0)",
            "insert into t_eb_dimension (fid, fmodel, fnumber, fname, fshortnumber, fpreset) values"
                    + " (5001, 5000, 'Entity', 'Entity', 'E', true), (5002, 5000, 'Metric', 'Metric', 'M', true)",
            "insert into t_eb_member (fid, fdimension, fnumber, fname, fparent, fdatatype) values"
                    + " (5011, 5001, 'E', 'Group', null, null), (5012, 5001, 'E1', 'Co 1', 'E', null),"
                    + " (5013, 5002, 'Amount', 'Amount', null, '1')",
            "insert into t_eb_dimensionview (fid, fdimension, fnumber, fname) values (5101, 5001, 'EV', 'View')",
            "insert into t_eb_viewmember (fid, fview, fnumber, fname, fparent) values (5111, 5101, 'E', 'Group', null)",
            "insert into t_eb_dataset (fid, fmodel, fnumber, fname) values (5100, 5000, 'DS', 'Dataset')",
            "insert into t_eb_datasetdim (fid, fdataset, fdimension, fview, fseq) values"
                    + " (5121, 5100, 5002, null, 1), (5122, 5100, 5001, 5101, 2)" };
        for (String row : rows) {
            DB.update(null, row, null);
        }
    }

    @After
    public void clearThreadCache() {
        // Undoes the language switch made in languageChangeRebuildsTheModel, so the next test
        // starts in Chinese.
        RequestContext.get().setLang(Lang.zh_CN);
        ModelCacheContext.remove();
    }

    /**
     * Changes E1's name in the table only, so a model already cached keeps the old name until it
     * is reloaded.
     */
    private static void rename(String name) {
        DB.update(null, "update t_eb_member set fname = ? where fid = 5012", new Object[] { name });
    }

    /**
     * Reads E1's name through this thread's context, creating the context when none is present.
     */
    private static String memberName() {
        return ModelCacheContext.getOrCreate(MODEL).getMember("Entity", "E1").getName();
    }

    @Test
    public void modelIsLoadedFromItsTables() {
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(MODEL);

        // Dimensions are expected in dataset seq order: Metric (seq 1) before Entity (seq 2).
        assertEquals("Metric,Entity", cache.getDimensionList(5100L).stream().map(BaseCache::getNumber).collect(Collectors.joining(",")));
        assertEquals(ImmutableMap.of("Entity", 5101L), cache.getViewsByDataSet(5100L));
        // Unlike getViewsByDataSet, the IncludeBase variant also lists a dimension without a view,
        // mapped to 0.
        assertEquals(ImmutableMap.of("Metric", 0L, "Entity", 5101L), cache.getViewsByDataSetIncludeBase(5100L));
        assertEquals(Long.valueOf(5101L), cache.getViewByDataSetAndDimNumber(5100L, "Entity"));
        // The none member's number is expected to be the short number E followed by None.
        assertEquals("ENone", cache.getDimension(5001L).getNoneNumber());
        assertFalse(cache.getMember("Entity", "E").isLeaf());
        // With view 0, the dimension's own tree is used, and in it E1 has no children.
        assertTrue(cache.getMember("Entity", 0L, "E1").isLeaf());
        // the view holds E alone, so there it is a leaf and E1 is not in it
        assertTrue(cache.getMember("Entity", 5101L, "E").isLeaf());
        assertNull(cache.getMember("Entity", 5101L, "E1"));
        // The data type comes back as the text "1", which is CURRENCY in MetricDataTypeEnum.
        assertEquals("1", cache.getMember("Metric", "Amount").getDataType());
    }

    @Test
    public void changesShowAfterAVersionBumpOrAForcedRebuild() {
        // The forced rebuild caches the name Before. The rename that follows is not seen while the
        // stored version is unchanged.
        rename("Before");
        ModelCacheContext.getOrCreate(MODEL, true);
        rename("Bumped");
        assertEquals("Before", memberName());
        // Dropping only this thread's context still gives Before, because the version in the table
        // has not changed.
        ModelCacheContext.remove();
        assertEquals("Before", memberName());

        // The bump alone leaves this thread's context, and so Before, in place. Once the context
        // is removed, the next lookup reloads and sees Bumped.
        CubeUtils.updateCubeVersion(MODEL);
        assertEquals("Before", memberName());
        ModelCacheContext.remove();
        assertEquals("Bumped", memberName());

        rename("Rebuilt");
        // Passing true reloads from the tables whatever the version, so the new name shows at
        // once.
        assertEquals("Rebuilt", ModelCacheContext.getOrCreate(MODEL, true).getMember("Entity", "E1").getName());
        // The version the context reports must equal the fversion that updateCubeVersion last
        // wrote.
        assertEquals(ModelCacheContext.getCubeVersion(MODEL), DB.queryDataSet("v", null,
                "select fversion from t_eb_model where fid = 5000", null).next().getLong("fversion"));
    }

    @Test
    public void languageChangeRebuildsTheModel() {
        // The model is cached under Chinese. Then E1 is renamed and the language switched to
        // English, with no version bump.
        rename("Chinese");
        ModelCacheContext.getOrCreate(MODEL, true);
        rename("English");
        RequestContext.get().setLang(Lang.en_US);
        ModelCacheContext.remove();

        // The language change alone makes the next lookup reload, so it sees English.
        assertEquals("English", memberName());
    }

    @Test
    public void unknownModelFails() {
        try {
            // No t_eb_model row has id 5999.
            ModelCacheContext.getOrCreate(5999L);
            fail();
        } catch (RuntimeException e) {
            // the shared cache's loader throws it, so it comes wrapped
            assertTrue(Throwables.getRootCause(e) instanceof KDBizException);
        }
    }
}
