/* Replaces the sibling module kd.tsc.tsrbs: show parameters of common forms. */
package kd.tsc.tsrbs.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public class GenerateFormShowParamUtils {

    /** The modal operation result form with a title and one line per message. */
    public static FormShowParameter generateBosOperationResultFormShowParam(String title, List<String> messages,
            boolean success) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId("bos_operationresult");
        param.setCaption(title);
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCustomParam("title", title);
        param.setCustomParam("errorMsgs", new ArrayList<>(messages));
        param.setCustomParam("success", success);
        return param;
    }
}
