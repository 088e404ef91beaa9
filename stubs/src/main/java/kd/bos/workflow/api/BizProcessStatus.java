/* Stand-in for the host platform: the workflow state of one bill. */
package kd.bos.workflow.api;

public class BizProcessStatus {

    private final String processStatus;

    public BizProcessStatus(String processStatus) {
        this.processStatus = processStatus;
    }

    public String getProcessStatus() {
        return processStatus;
    }
}
