/*
 * Delegates generation of a global long id to the platform's DB.genGlobalLongId.
 */
package kd.epm.eb.common.utils;

import kd.bos.db.DB;

/**
 * 全局id
 */
public class GlobalIdUtil {

    public static Long genGlobalLongId() {
        return DB.genGlobalLongId();
    }
}
