/* Stand-in for the host platform: before a form closes; can be cancelled. */
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeClosedEvent extends EventObject {
    private boolean cancel;

    public BeforeClosedEvent(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /** The stand-in does not check data changes on close itself; the plug-ins ask before closing. */
    public void setCheckDataChange(boolean checkDataChange) {
    }
}
