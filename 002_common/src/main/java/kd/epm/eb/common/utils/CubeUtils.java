/*
 * Bumps a model's version. A fresh global id is written to fversion of the t_eb_model row, then
 * stored in the in-process Cache under CACHE_MODEL_ID plus the model id.
 */
package kd.epm.eb.common.utils;

import kd.bos.db.DB;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.utils.cache.Cache;

/**
 * 立方工具类
 */
public class CubeUtils {

    /**
     * 更新体系版本号：写入 t_eb_model.fversion 及版本缓存
     */
    public static void updateCubeVersion(Long modelId) {
        long version = GlobalIdUtil.genGlobalLongId();
        DB.update(BgBaseConstant.epm, "update t_eb_model set fversion = ? where fid = ?", new Object[] { version, modelId });
        Cache.get().put("CACHE_MODEL_ID" + modelId, String.valueOf(version));
    }
}
