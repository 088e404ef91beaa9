/* Replaces the sibling module kd.tsc.tspr: builds candidate-archive data from an application file and copies
   its resume attachments to the archived candidate (store entities "hcf_candidate" and "bos_attachment"). */
package kd.tsc.tspr.business.domain.hcf;

import java.util.LinkedHashMap;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.AttachmentServiceHelper;

public class SyncHcfHelper {

    private static final String CANDIDATE = "hcf_candidate";

    /** Candidate main data of the file; null when there is no file. */
    public static Map<String, Object> generateCandidateSyncVO(DynamicObject appfile, long arfId) {
        if (appfile == null) {
            return null;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("appfile", appfile.getLong("id"));
        data.put("arfrsm", arfId);
        for (String key : new String[]{"name", "phone", "email", "birthday", "highesteducation", "highestspecialty"}) {
            Object v = appfile.get(key);
            if (v != null) {
                data.put(key, v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            }
        }
        return data;
    }

    /** Copies the resume's attachments to the candidate of the file; cover drops the candidate's earlier copies. */
    public static void updateArfAttachmentToHcf(long appFileId, boolean cover, long arfId) {
        DynamicObject candidate = null;
        for (DynamicObject row : Store.rows(CANDIDATE)) {
            if (row.getLong("appfile") == appFileId) {
                candidate = row;
            }
        }
        if (candidate == null || arfId == 0L) {
            return;
        }
        String candidateId = String.valueOf(candidate.getPkValue());
        for (DynamicObject old : Store.rows(AttachmentServiceHelper.ENTITY).toArray(new DynamicObject[0])) {
            if (cover && CANDIDATE.equals(old.getString("entity")) && candidateId.equals(old.getString("pkid"))) {
                Store.delete(AttachmentServiceHelper.ENTITY, old.getPkValue());
            }
        }
        for (DynamicObject att : Store.rows(AttachmentServiceHelper.ENTITY).toArray(new DynamicObject[0])) {
            if (String.valueOf(arfId).equals(att.getString("pkid")) && !CANDIDATE.equals(att.getString("entity"))) {
                DynamicObject copy = new DynamicObject(AttachmentServiceHelper.ENTITY);
                copy.getValues().putAll(att.getValues());
                copy.getValues().remove("id");
                copy.set("entity", CANDIDATE);
                copy.set("pkid", candidateId);
                Store.save(AttachmentServiceHelper.ENTITY, copy);
            }
        }
    }
}
