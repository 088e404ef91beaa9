/* Replaces the sibling module kd.tsc.tsrbd: the plug-in of the embedded message form "tsrsc_cfgmsgintegrate".
   From its params it picks the message template of the scene and receiver type (rows of "tsrbd_msgtemplate"
   {scene, receivertype, smstemplate, entryentity: [{channelid, emailtempcontext, smstempcontext}]}), lists the
   template's channels in "msgchannellist", fills the copy ("mkuser") and blind-copy ("bccuser") rows from the
   user ids (rows of "bos_user"), and shows one channel tab page per channel, their page ids in CHANNEL_PAGE_JSON. */
package kd.tsc.tsrbd.formplugin.web.cfgmsgtemplate;

import java.util.EventObject;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelper;

public class CfgMsgIntegratePlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter parameter = getView().getFormShowParameter();
        DynamicObject data = getModel().getDataEntity(true);
        String scene = String.valueOf((Object) parameter.getCustomParam("msgSceneType"));
        String receiver = String.valueOf((Object) parameter.getCustomParam("msgReceiverType"));
        DynamicObject template = CfgMsgTemplateHelper.queryMsgTemplate(scene, receiver);
        if (template != null) {
            data.set("msgtemplate", template);
            StringBuilder channels = new StringBuilder(",");
            for (DynamicObject entry : template.getDynamicObjectCollection("entryentity")) {
                channels.append(entry.getLong("channelid")).append(',');
            }
            data.set("msgchannellist", channels.length() > 1 ? channels.toString() : null);
        }
        fillUsers(data.getDynamicObjectCollection("mkuser"), parameter.getCustomParam("mkuser"));
        fillUsers(data.getDynamicObjectCollection("bccuser"), parameter.getCustomParam("bccuser"));
    }

    @Override
    public void afterBindData(EventObject e) {
        JSONObject pages = new JSONObject();
        DynamicObject data = getModel().getDataEntity(true);
        for (DynamicObject entry : data.getDynamicObjectCollection("msgtemplate.entryentity")) {
            FormShowParameter tab = new FormShowParameter();
            tab.setFormId("tsrsc_cfgmsgchannel");
            tab.getOpenStyle().setShowType(ShowType.InContainer);
            tab.getOpenStyle().setTargetKey("channeltab");
            tab.setStatus(getView().getFormShowParameter().getStatus());
            tab.setCustomParam("channelid", entry.getLong("channelid"));
            getView().showForm(tab);
            pages.put(String.valueOf(entry.getLong("channelid")), tab.getPageId());
        }
        getPageCache().put("CHANNEL_PAGE_JSON", pages.toJSONString());
    }

    private static void fillUsers(DynamicObjectCollection rows, Object ids) {
        if (!(ids instanceof List)) {
            return;
        }
        for (Object id : (List<?>) ids) {
            DynamicObject user = Store.find("bos_user", id);
            rows.addNew().set("fbasedataid", user != null ? user : userRef(id));
        }
    }

    private static DynamicObject userRef(Object id) {
        DynamicObject ref = new DynamicObject("bos_user");
        ref.set("id", id);
        return ref;
    }
}
