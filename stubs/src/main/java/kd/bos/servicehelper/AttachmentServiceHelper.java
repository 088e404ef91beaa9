/* Stand-in for the host platform: attachments are rows of the store entity "bos_attachment"
   {entity, pkid, panel, uid, name, url, ...}, one per file of an attachment panel. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class AttachmentServiceHelper {

    public static final String ENTITY = "bos_attachment";

    /** Keeps the panels' files (panel key -> list of file maps) against the bill; a file with a known uid is updated. */
    @SuppressWarnings("unchecked")
    public static void saveTempAttachments(String entity, Object pkId, String appId, Map<String, Object> panels) {
        for (Map.Entry<String, Object> panel : panels.entrySet()) {
            if (!(panel.getValue() instanceof List)) {
                continue;
            }
            for (Map<String, Object> file : (List<Map<String, Object>>) panel.getValue()) {
                DynamicObject row = null;
                for (DynamicObject old : getAttachments(entity, pkId, panel.getKey())) {
                    if (old.getString("uid") != null && old.getString("uid").equals(String.valueOf(file.get("uid")))) {
                        row = old;
                    }
                }
                if (row == null) {
                    row = new DynamicObject(ENTITY);
                }
                for (Map.Entry<String, Object> e : file.entrySet()) {
                    if (!"id".equals(e.getKey())) {
                        row.set(e.getKey(), e.getValue());
                    }
                }
                row.set("entity", entity);
                row.set("pkid", String.valueOf(pkId));
                row.set("panel", panel.getKey());
                row.set("appid", appId);
                BusinessDataServiceHelper.save(ENTITY, row);
            }
        }
    }

    public static List<DynamicObject> getAttachments(String entity, Object pkId, String panel) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : Store.rows(ENTITY)) {
            if (entity.equals(row.getString("entity")) && String.valueOf(pkId).equals(row.getString("pkid"))
                    && (panel == null || panel.equals(row.getString("panel")))) {
                rows.add(BusinessDataServiceHelper.copy(row));
            }
        }
        return rows;
    }
}
