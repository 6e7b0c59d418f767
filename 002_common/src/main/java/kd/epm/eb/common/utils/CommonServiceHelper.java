package kd.epm.eb.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 通用查询
 */
public class CommonServiceHelper {

    /**
     * The field of the first row whose named fields ("f1,f2") equal the values in turn, or null.
     */
    public static Object getValueFromDB(String entityName, String field, String filterFields, Object[] values) {
        QFBuilder qb = new QFBuilder();
        String[] fields = filterFields.split(",");
        for (int i = 0; i < fields.length; i++) {
            qb.add(fields[i].trim(), QCP.equals, values[i]);
        }
        DynamicObject row = QueryServiceHelper.queryOne(entityName, field, qb.toArrays());
        return row == null ? null : row.get(field);
    }
}
