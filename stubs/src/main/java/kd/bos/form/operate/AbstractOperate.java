/* Stand-in for the host platform: an operation of a form: its key, name, type (save, delete, donothing, ...) and option. */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;

public abstract class AbstractOperate {
    private final String operateKey;
    private final String type;
    private final OperateOption option;

    protected AbstractOperate(String operateKey, String type, OperateOption option) {
        this.operateKey = operateKey;
        this.type = type;
        this.option = option == null ? OperateOption.create() : option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getType() {
        return type;
    }

    public LocaleString getOperateName() {
        return new LocaleString(operateKey);
    }

    public OperateOption getOption() {
        return option;
    }
}
