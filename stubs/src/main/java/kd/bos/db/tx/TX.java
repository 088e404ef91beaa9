/* Stand-in for the host platform: transactions over the in-memory store. The outermost one keeps a copy of
   every table and puts it back when the transaction was marked for rollback; inner ones join it. */
package kd.bos.db.tx;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TX {

    static boolean rollback;
    private static Map<String, List<DynamicObject>> saved;

    public static TXHandle required() {
        if (saved != null) {
            return new TXHandle(false);
        }
        saved = new LinkedHashMap<>();
        rollback = false;
        for (String entity : Store.entities()) {
            List<DynamicObject> rows = new ArrayList<>();
            for (DynamicObject row : Store.rows(entity)) {
                rows.add(BusinessDataServiceHelper.copy(row));
            }
            saved.put(entity, rows);
        }
        return new TXHandle(true);
    }

    static void end(boolean outer) {
        if (!outer) {
            return;
        }
        if (rollback) {
            for (String entity : new ArrayList<>(Store.entities())) {
                for (DynamicObject row : Store.rows(entity)) {
                    Store.delete(entity, row.getPkValue());
                }
                Store.saveAll(entity, saved.getOrDefault(entity, List.of()));
            }
        }
        saved = null;
        rollback = false;
    }
}
