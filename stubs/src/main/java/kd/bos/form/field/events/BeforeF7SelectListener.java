/* Stand-in for the host platform: told before the F7 selection list of a base data field opens. */
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent event);
}
