/* Replaces the sibling module kd.tsc.tsrbd: message channels ("tsrbd_msgchannel" {id, name, category}) and
   message templates ("tsrbd_msgtemplate" {id, emailtemplate, entryentity: [{channelid, emailtempcontext}]}). */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.ArrayList;
import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CfgMsgTemplateHelper {

    /** The channels of the ids, in the ids' order; unknown ids are left out. */
    public static DynamicObject[] queryMsgChannels(List<Long> ids) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Long id : ids) {
            DynamicObject row = Store.find("tsrbd_msgchannel", id);
            if (row != null) {
                rows.add(BusinessDataServiceHelper.copy(row));
            }
        }
        return rows.toArray(new DynamicObject[0]);
    }

    /** The template's email text: its email channel entry, else its "emailtemplate" field; "" without the template. */
    public static String queryMsgTemplateEmail(long templateId) {
        DynamicObject template = BusinessDataServiceHelper.copy(Store.find("tsrbd_msgtemplate", templateId));
        if (template == null) {
            return "";
        }
        for (DynamicObject entry : template.getDynamicObjectCollection("entryentity")) {
            DynamicObject channel = Store.find("tsrbd_msgchannel", entry.getLong("channelid"));
            String text = entry.getString("emailtempcontext");
            if (channel != null && "email".equals(channel.getString("category")) && text != null && !text.isEmpty()) {
                return text;
            }
        }
        String text = template.getString("emailtemplate");
        return text == null ? "" : text;
    }
}
