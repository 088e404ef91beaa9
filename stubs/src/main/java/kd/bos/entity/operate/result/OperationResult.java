/* Stand-in for the host platform: the result of an operation. */
package kd.bos.entity.operate.result;

public class OperationResult {
    private boolean success = true;
    private boolean needWfAssignPersons;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isNeedWfAssignPersons() {
        return needWfAssignPersons;
    }

    public void setNeedWfAssignPersons(boolean needWfAssignPersons) {
        this.needWfAssignPersons = needWfAssignPersons;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return (success ? "success" : "failed") + (message == null ? "" : " " + message);
    }
}
