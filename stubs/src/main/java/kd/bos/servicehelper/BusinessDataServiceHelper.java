/*
 * Stand-in for the host platform's business data service: new objects, and objects loaded to be
 * saved again.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    /**
     * Every property of the object with that id, or null.
     */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        return loadSingle(entityName, ORM.properties(entityName), new QFilter("id", "=", pk).toArray());
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject row = QueryServiceHelper.queryOne(entityName, "id," + selectProperties, filters);
        if (row == null) {
            return null;
        }
        DynamicObject obj = new DynamicObject(entityName);
        row.getValues().forEach(obj::set);
        obj.setFromDatabase(true);
        return obj;
    }
}
