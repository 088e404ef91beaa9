/* Stand-in for the host platform: an attachment panel holding attachment entries (maps). */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {
    private final List<Map<String, Object>> data = new ArrayList<>();
    private final List<UploadListener> uploadListeners = new ArrayList<>();

    public void bindData(List<Map<String, Object>> attachments) {
        data.clear();
        data.addAll(attachments);
        print("attachments = " + attachments);
    }

    /** The user uploads files to the panel: each gets a uid and is held as a temporary attachment. */
    public void upload(List<Map<String, Object>> files) {
        for (Map<String, Object> file : files) {
            file.putIfAbsent("uid", "rc-upload-" + (data.size() + 1));
            data.add(file);
        }
        print("uploaded " + files);
    }

    public List<Map<String, Object>> getAttachmentData() {
        return data;
    }

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }
}
