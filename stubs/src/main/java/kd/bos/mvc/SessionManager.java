/* Stand-in for the host platform: the pages open in the current session. */
package kd.bos.mvc;

import kd.bos.form.IFormView;
import kd.bos.mvc.base.BaseView;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public IFormView getView(String pageId) {
        return BaseView.find(pageId);
    }
}
