/* Stand-in for the host platform: permissions from rows of the store entity "perm": {user, superuser: true} makes
   a super user, {user, app, entity, permitem} grants one function permission. No row, no permission. */
package kd.bos.servicehelper.permission;

import host.Store;

public class PermissionServiceHelper {

    public static boolean isSuperUser(long userId) {
        return Store.rows("perm").stream().anyMatch(r -> r.getLong("user") == userId && r.getBoolean("superuser"));
    }

    public static boolean checkPermission(long userId, String appId, String entity, String permItemId) {
        return isSuperUser(userId) || Store.rows("perm").stream().anyMatch(r -> r.getLong("user") == userId
                && appId.equals(r.getString("app")) && entity.equals(r.getString("entity"))
                && permItemId.equals(r.getString("permitem")));
    }
}
