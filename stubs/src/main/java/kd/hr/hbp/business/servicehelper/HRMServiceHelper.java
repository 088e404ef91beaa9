/* Stand-in for the host platform: calls to other HR clouds' services. Only the candidate archive service
   ("hcf" IHCFService) is there; its candidates are rows of the store entity "hcf_candidate" keyed by "appfile". */
package kd.hr.hbp.business.servicehelper;

import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class HRMServiceHelper {

    private static final String CANDIDATE = "hcf_candidate";

    @SuppressWarnings("unchecked")
    public static Object invokeBizService(String cloud, String app, String service, String method, Object[] args) {
        if ("hcf".equals(app) && "IHCFService".equals(service)) {
            if ("isExistCandidateByAppFileId".equals(method)) {
                return candidate(args[0]) != null;
            }
            if ("saveOrUpdateCandidate".equals(method)) {
                Map<String, Object> data = (Map<String, Object>) args[0];
                DynamicObject row = Store.fromJson(CANDIDATE, data);
                DynamicObject old = candidate(data.get("appfile"));
                if (old != null) {
                    row.set("id", old.getPkValue());
                }
                return BusinessDataServiceHelper.save(CANDIDATE, row);
            }
        }
        throw new UnsupportedOperationException(cloud + "/" + app + "/" + service + "." + method);
    }

    private static DynamicObject candidate(Object appFileId) {
        for (DynamicObject row : Store.rows(CANDIDATE)) {
            if (appFileId != null && row.getLong("appfile") == Long.parseLong(String.valueOf(appFileId))) {
                return row;
            }
        }
        return null;
    }
}
