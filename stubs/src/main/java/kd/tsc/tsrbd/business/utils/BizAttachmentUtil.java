/* Replaces the sibling module kd.tsc.tsrbd: copies attachments of one bill as temporary files of another. */
package kd.tsc.tsrbd.business.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Store;

public class BizAttachmentUtil {

    /** Copies of the files with a new upload uid and without the source bill's keys; saved with the new bill. */
    public static List<Map<String, Object>> copyAndSaveTempAttachments(List<Map<String, Object>> attachments) {
        List<Map<String, Object>> copies = new ArrayList<>(attachments.size());
        for (Map<String, Object> file : attachments) {
            Map<String, Object> copy = new HashMap<>(file);
            copy.remove("id");
            copy.remove("pkid");
            copy.remove("entity");
            copy.put("uid", "rc-upload-" + Store.newId());
            copy.put("status", "success");
            copies.add(copy);
        }
        return copies;
    }
}
