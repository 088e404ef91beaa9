/* Replaces the sibling module kd.tsc.tsrbd: message channels ("tsrbd_msgchannel" {id, name, category}),
   message templates ("tsrbd_msgtemplate" {id, scene, receivertype, emailtemplate, entryentity: [{channelid,
   emailtempcontext, smstempcontext}]}) and the messages sent ("tsrbd_msgrecord"). */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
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

    /** The message template of the scene for the receiver type; null without one. */
    public static DynamicObject queryMsgTemplate(String scene, String receiverType) {
        for (DynamicObject template : Store.rows("tsrbd_msgtemplate")) {
            if (scene.equals(template.getString("scene")) && receiverType.equals(template.getString("receivertype"))) {
                return template;
            }
        }
        return null;
    }

    /**
     * Sends the scene's template for the receiver type through each of its channels, every {variable} of the
     * channel's text (else the template's email or SMS text) replaced by its value; each message sent is a
     * "tsrbd_msgrecord" row. A channel that does not exist cannot send: KDBizException.
     */
    public static void sendMsg(String scene, String receiverType, String receiver, Map<String, String> values,
            List<Long> mkUsers, List<Long> bccUsers) {
        DynamicObject template = queryMsgTemplate(scene, receiverType);
        for (DynamicObject entry : template.getDynamicObjectCollection("entryentity")) {
            DynamicObject channel = Store.find("tsrbd_msgchannel", entry.getLong("channelid"));
            if (channel == null) {
                throw new KDBizException(ResManager.loadKDString("消息渠道%s不存在，消息发送失败。", "CfgMsgTemplateHelper_0",
                    "tsc-tsrbd-business", entry.getLong("channelid")));
            }
            boolean email = "email".equals(channel.getString("category"));
            String text = entry.getString(email ? "emailtempcontext" : "smstempcontext");
            if (text == null) {
                text = Objects.toString(email ? queryMsgTemplateEmail(template.getLong("id")) : template.getString("smstemplate"), "");
            }
            for (Map.Entry<String, String> value : values.entrySet()) {
                text = text.replace("{" + value.getKey() + "}", value.getValue());
            }
            DynamicObject record = new DynamicObject("tsrbd_msgrecord");
            record.set("template", template);
            record.set("channel", channel);
            record.set("receiver", receiver);
            record.set("content", text);
            record.set("mkuser", mkUsers);
            record.set("bccuser", bccUsers);
            BusinessDataServiceHelper.save("tsrbd_msgrecord", record);
        }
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
