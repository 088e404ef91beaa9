/* Stand-in for the host platform: the workflow state of one bill. */
package kd.bos.workflow.api;

public class BizProcessStatus {

    private final String processStatus;
    private final String currentNodeName;

    public BizProcessStatus(String processStatus, String currentNodeName) {
        this.processStatus = processStatus;
        this.currentNodeName = currentNodeName;
    }

    public String getProcessStatus() {
        return processStatus;
    }

    public String getCurrentNodeName() {
        return currentNodeName;
    }
}
