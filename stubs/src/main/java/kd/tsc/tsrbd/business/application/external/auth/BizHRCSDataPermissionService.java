/* Replaces the sibling module kd.tsc.tsrbd: the HR data rule of a user on an entity, from the store's "perm" rows. */
package kd.tsc.tsrbd.business.application.external.auth;

import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class BizHRCSDataPermissionService {

    /**
     * Rows the user may see. Without the function permission none ("id" = 0). With it, the granting "perm"
     * rows that carry {field, value} narrow the rows (any of them); a grant without a field opens all rows.
     */
    public static QFilter getDataRule(long userId, String appId, String entity, String permItemId,
            Map<String, Object> params) {
        if (!PermissionServiceHelper.checkPermission(userId, appId, entity, permItemId)) {
            return new QFilter("id", "=", 0L);
        }
        QFilter rule = null;
        for (DynamicObject r : Store.rows("perm")) {
            if (r.getLong("user") != userId || !entity.equals(r.getString("entity"))
                    || !permItemId.equals(r.getString("permitem"))) {
                continue;
            }
            if (r.getString("field") == null) {
                return new QFilter("id", "!=", 0L);
            }
            QFilter one = new QFilter(r.getString("field"), "=", r.get("value"));
            rule = rule == null ? one : rule.or(one);
        }
        return rule == null ? new QFilter("id", "!=", 0L) : rule;
    }
}
