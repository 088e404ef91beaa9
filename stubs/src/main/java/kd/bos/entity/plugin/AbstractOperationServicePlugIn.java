/* Stand-in for the host platform: an operation service plug-in. The form metadata names it on an operation
   ("opplugins"); the host creates it for each run of the operation, gives it the operation's option and calls
   beginOperationTransaction with the form's data inside the operation's transaction. A business exception it
   throws rolls the transaction back and fails the operation with its message. */
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {

    private OperateOption option;

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }
}
