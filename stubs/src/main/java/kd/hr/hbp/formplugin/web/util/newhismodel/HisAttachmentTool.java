/* Stand-in for the host platform: the HR base layer's attachment panel registration. */
package kd.hr.hbp.formplugin.web.util.newhismodel;

import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadListener;
import kd.bos.mvc.base.BaseView;

public class HisAttachmentTool {
    /** Adds the listener to every attachment panel of the view. */
    public static void registerAttachments(IFormView view, UploadListener listener) {
        for (Control control : ((BaseView) view).getControls()) {
            if (control instanceof AttachmentPanel) {
                ((AttachmentPanel) control).addUploadListener(listener);
            }
        }
    }
}
