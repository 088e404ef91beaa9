/* Stand-in for the host platform: a tab page was selected. */
package kd.bos.form.control.events;

import java.util.EventObject;

public class TabSelectEvent extends EventObject {

    public TabSelectEvent(Object source) {
        super(source);
    }
}
