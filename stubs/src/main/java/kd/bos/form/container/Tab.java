/* Stand-in for the host platform: a tab control. */
package kd.bos.form.container;

public class Tab extends Container {
    public void activeTab(String tabKey) {
        print("active tab = " + tabKey);
    }
}
