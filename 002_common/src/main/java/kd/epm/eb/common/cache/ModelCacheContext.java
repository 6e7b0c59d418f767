/*
 * Caches built Model objects at two levels, both keyed by cluster, account and model id: a
 * process-wide Guava LoadingCache and a per-thread map. getOrCreate looks in the thread map first
 * and otherwise calls _getOrCreate, which reads the shared cache (loading through initModel on a
 * miss). It then rebuilds the model when the request language or the stored cube version no longer
 * matches the cached model. The forced variant clears both levels and updates the cube version,
 * then rebuilds and stores the new model in both. A background thread runs the shared cache's
 * maintenance on a fixed schedule.
 */
package kd.epm.eb.common.cache;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.utils.CubeUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.cache.Cache;

import org.jetbrains.annotations.NotNull;

/**
 * 模型缓存 上下文环境 类
 */

public class ModelCacheContext {

    public final static Log log = LogFactory.getLog(ModelCacheContext.class);

    /**
     * At most 16 models are held across all accounts, so a new entry can evict another account's
     * model.
     */
    public static final long MODEL_MAX_SIZE = 16L;
    /**
     * Used in hours, so an entry unread for two hours expires.
     */
    public static final long MODEL_OVER_TIME = 2L;

    /**
     * 用于区分模型静态缓存中账套编号
     */
    public static String getAcctId() {
        return Instance.getClusterName() + '.' + RequestContext.get().getAccountId();
    }

    public static String getAcctId(@NotNull Long modelId) {
        // Builds a key of three dot-separated parts, for example "c1.a1.42"; initModel(String)
        // reads the model id from the third part.
        return Instance.getClusterName() + '.' + RequestContext.get().getAccountId() + '.' + modelId;
    }


    /**
     * 模型静态缓存，缺省时按 key 加载模型
     */
    public static volatile LoadingCache<String, Model> models = CacheBuilder.newBuilder()
            .maximumSize(MODEL_MAX_SIZE)
            .expireAfterAccess(MODEL_OVER_TIME, TimeUnit.HOURS)
            .build(new CacheLoader<String, Model>() {
                @Override
                @NotNull
                public Model load(String modelKey) {
                    // Runs only on a cache miss; the key is parsed back into a model id.
                    return initModel(modelKey);
                }
            });


    protected static LoadingCache<String, Model> getModels() {
        return models;
    }

    static {
        try {
            // cleanUp runs Guava's pending eviction and expiry work, which otherwise happens only
            // during reads and writes.
            ScheduledExecutorService  scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
            // 延迟10分钟执行，之后每30分钟执行一次
            scheduledExecutor.scheduleAtFixedRate(()->{
                log.info("定时清理体系缓存");
                getModels().cleanUp();
            }, 10,30, TimeUnit.MINUTES);
        }catch (Exception e){
            log.warn("定时清理体系缓存任务失败", e);
        }
    }

    /**
     * 模型线程缓存，强制重建时更新
     */
    private static volatile ThreadLocal<Map<String, Model>> current = new ThreadLocal<>();

    /**
     * Each thread has its own map, so a plain HashMap is used without locking.
     */
    public static ThreadLocal<Map<String, Model>> getCurrent() {
        return current;
    }

    /**
     * Drops this thread's map, so the next getOrCreate reads the shared cache again.
     */
    public static void remove() {
        getCurrent().remove();
    }

    /**
     * 获取模型缓存，优先取当前线程中的缓存
     */
    public static IModelCacheHelper getOrCreate(Long modelId) {
        // A zero id counts as missing, just like null.
        if (modelId == null || modelId == 0) {
            throw new KDBizException("getOrCreate error.(modelId is null)");
        }
        Map<String, Model> modelMap = getCurrent().get();
        if (modelMap == null) {

            modelMap = getCurrent().get();
            if (modelMap == null) {
                // The map is created lazily, on the thread's first lookup.
                modelMap = new HashMap<>();
                getCurrent().set(modelMap);
            }
        }

        Model model;
        // Once a model sits in the thread map, later calls on the same thread return it without
        // the language or version checks; only remove() or a forced rebuild refreshes it.
        model = modelMap.computeIfAbsent(getAcctId(modelId), key -> _getOrCreate(modelId, false));

        return new ModelCacheHelper(model);
    }

    /**
     * 强制更新
     */
    public static synchronized IModelCacheHelper getOrCreate(Long modelId, boolean reBuilder) {
        if (modelId == null || modelId == 0) {
            throw new KDBizException("getOrCreate error.(modelId is null)");
        }
        if (reBuilder) {
            // This also discards the thread's whole map, not just this model, so it is recreated
            // below.
            removeModel(modelId);//快速重新生成
            CubeUtils.updateCubeVersion(modelId);//更新版本号

            Map<String, Model> modelMap = getCurrent().get();
            if (modelMap == null) {
                modelMap = new HashMap<>();
                getCurrent().set(modelMap);
            }
            // _getOrCreate with true stores the rebuilt model in the shared cache too, so both
            // levels hold the same instance.
            modelMap.put(getAcctId(modelId), _getOrCreate(modelId, true));
            return new ModelCacheHelper(modelMap.get(getAcctId(modelId)));
        } else {
            return getOrCreate(modelId);
        }
    }

    private static Model _getOrCreate(Long modelId, boolean reBuilder) {
        if (modelId == null || modelId == 0) {
            throw new KDBizException("getOrCreate error.(modelId is null)");
        }

        Model model;

        // A forced rebuild skips the cache lookup entirely.
        if (reBuilder) {
            model = reBuilderModel(modelId);
            return model;
        }

        try {
            // Calls the loader on a miss; checked load failures arrive wrapped and are rethrown as
            // KDBizException.
            model = getModels().get(getAcctId(modelId));
            // 因为model 中加载了语言以及模块类型等信息，所以用不同语言登录时存在不同模型，这里只能强制进行更新
        } catch (ExecutionException ex) {
            log.error(ex.getMessage(), ex);
            throw new KDBizException(ex.getMessage());
        }

        // 1. 语言更新之后需要重建
        if (RequestContext.get().getLang() != model.getLang()) {
            model = reBuilderModel(modelId);
            return model;
        }


        // 2. 版本更新之后需要重建
        Long versionNo = getCubeVersion(modelId);
        // For example, a cached model at version 3 and a current version of 4 cause a rebuild.
        if (versionNo.compareTo(model.getVersion()) != 0) {
            model = reBuilderModel(modelId);
        }
        return model;
    }

    /**
     * Synchronizes on the class, the same lock the forced getOrCreate holds.
     */
    private synchronized static Model reBuilderModel(Long modelId) {
        if (modelId == null || modelId == 0) {
            throw new KDBizException("getOrCreate error.(modelId is null)");
        }
        // Bypasses the loader; the put below overwrites any existing entry for the key.
        Model model = initModel(modelId);
        getModels().put(getAcctId(modelId), model);
        return model;
    }

    // new Model, 并初始化
    private static Model initModel(@NotNull String modelKey) {
        String[] keyParts = modelKey.split("\\.");
        if (keyParts.length == 3) {
            // Any key that does not split into exactly three parts fails with the initialization
            // error.
            return initModel(IDUtils.toLong(keyParts[2]));
        } else {
            throw new KDBizException(ResManager.loadKDString("体系初始化错误", "ModelCacheContext_0", "epm-eb-common", new Object[0]));
        }
    }

    // new Model, 并初始化
    private static Model initModel(@NotNull Long modelId) {
        Model model = ModelCacheServiceHelper.getInstance().initModel(modelId);
        if(model == null){
            // A null model is turned into a business exception, so neither cache ever stores null.
            throw new KDBizException(ResManager.loadKDString("体系初始化错误", "ModelCacheContext_0", "epm-eb-common", new Object[0]));
        }
        return model;
    }

    // 删除指定模型的缓存 （静态缓存+动态缓存）
    public static void removeModel(@NotNull Long modelId) {

        // Ids that IDUtils treats as null are ignored.
        if (IDUtils.isNull(modelId)) return;
        getCurrent().remove();//防止内置缓存刷新
        getModels().invalidate(getAcctId(modelId));
        // Applies the invalidation right away rather than on the next cache access.
        getModels().cleanUp();
    }

    // 清理所有缓存（静态缓存+动态缓存）
    public static void removeAllModel() {
        getCurrent().remove();
        // Clears the models of every account in this process, not only the current one.
        getModels().invalidateAll();
        getModels().cleanUp();
    }

    /**
     * Returned when no version can be found.
     */
    public static final Long DEFAULT_VERSION = 0L;

    public static Long getCubeVersion(@NotNull Long cubeId) {
        if (IDUtils.isNull(cubeId)) return DEFAULT_VERSION;
        Long version = DEFAULT_VERSION;
        // For example, cube 42 is looked up under "CACHE_MODEL_ID42".
        String versionStr = Cache.get().get("CACHE_MODEL_ID" + cubeId);
        if (StringUtils.isNotEmpty(versionStr)) {
            try {
                version = Long.valueOf(versionStr);
            } catch (Throwable ex) {
                // A value that fails to parse is only logged, and the version stays at the
                // default.
                log.error("tranToLong-error", ex);
            }
        }
        // The cached value is used only if IDUtils treats it as non-null; otherwise the model
        // table is queried.
        if (IDUtils.isNotNull(version)) return version;

        DataSet ds = DB.queryDataSet("queryCubeVersion", BgBaseConstant.epm, "select fversion from t_eb_model where fid = ?", new Object[]{cubeId});
        try {
            if (ds != null && ds.hasNext()) {
                // If no row matches, the default version is returned.
                version = ds.next().getLong("fversion");
            }
        } finally {
            if (ds != null) {
                // Closed in finally so the data set is released even if reading fails.
                ds.close();
            }
        }
        return version;
    }


}
