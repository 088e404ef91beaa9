/* Stand-in for the host platform: workflow answers from store rows. A process definition is a row of
   "wf_procdef" {entity}; a bill's running process is a row of "wf_bizprocess" {billid, processstatus}. */
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.api.BizProcessStatus;

public class WorkflowServiceHelper {

    public static Boolean existProcDefByEntityNumber(String entity) {
        return Store.rows("wf_procdef").stream().anyMatch(r -> entity.equals(r.getString("entity")));
    }

    public static Map<String, List<BizProcessStatus>> getBizProcessStatus(String[] billIds) {
        Map<String, List<BizProcessStatus>> map = new HashMap<>();
        for (String id : billIds) {
            for (DynamicObject row : Store.rows("wf_bizprocess")) {
                if (id.equals(row.getString("billid"))) {
                    map.computeIfAbsent(id, k -> new ArrayList<>())
                            .add(new BizProcessStatus(row.getString("processstatus")));
                }
            }
        }
        return map;
    }
}
