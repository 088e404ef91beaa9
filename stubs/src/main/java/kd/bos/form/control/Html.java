/* Stand-in for the host platform: an HTML control. */
package kd.bos.form.control;

public class Html extends Control {
    public void setConent(String content) {
        print("html = " + content);
    }
}
