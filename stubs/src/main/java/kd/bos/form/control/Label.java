/* Stand-in for the host platform: a label. */
package kd.bos.form.control;

public class Label extends Control {
    public void setText(String text) {
        print("label = " + text);
    }
}
