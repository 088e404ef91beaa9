/* Stand-in for the host platform: an operation that changes no data; plug-ins do its work. */
package kd.bos.entity.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.operate.FormOperate;

public class Donothing extends FormOperate {
    public Donothing(String operateKey, OperateOption option) {
        super(operateKey, option);
    }
}
