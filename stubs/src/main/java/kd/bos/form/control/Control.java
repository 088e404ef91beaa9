/* Stand-in for the host platform: a control of a form; it reports what is done to it through its view. */
package kd.bos.form.control;

import kd.bos.mvc.base.BaseView;

public class Control {
    protected BaseView view;
    protected String key;

    /** Called by the view that creates the control from the form metadata. */
    public void bind(BaseView view, String key) {
        this.view = view;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public boolean isInvisible() {
        return view.isInvisible(key);
    }

    protected void print(String text) {
        view.print(key + " " + text);
    }
}
