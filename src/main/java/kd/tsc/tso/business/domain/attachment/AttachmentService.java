/*
 * Attachments kept against a bill's attachment panel, as the file maps a panel binds.
 */
package kd.tsc.tso.business.domain.attachment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.AttachmentServiceHelper;

public class AttachmentService {

    /**
     * The files of one panel of the bill (entity, pkId), one map per file.
     */
    public List<Map<String, Object>> getAttachmentList(String entity, long pkId, String panel) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (DynamicObject row : AttachmentServiceHelper.getAttachments(entity, pkId, panel)) {
            list.add(new LinkedHashMap<>(row.getValues()));
        }
        return list;
    }

    public enum Singleton {
        INSTANCE;

        private final AttachmentService instance = new AttachmentService();

        public AttachmentService getInstance() {
            return instance;
        }
    }
}
