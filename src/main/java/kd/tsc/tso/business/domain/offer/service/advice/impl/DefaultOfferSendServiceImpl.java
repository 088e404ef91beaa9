/*
 * Checks whether an offer notice can be sent by collecting localized messages instead of throwing;
 * an empty result means nothing blocks the send. The first method tests the notice record itself:
 * at least one notice switched on, a letter template chosen and a latest reply date set. The
 * second keeps the earlier messages and adds one for each message page that lacks a channel or,
 * failing that, a template.
 */
package kd.tsc.tso.business.domain.offer.service.advice.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.service.advice.OfferSendService;

public class DefaultOfferSendServiceImpl implements OfferSendService {

    private static final String PROJECT = "tsc-tso-business";

    @Override
    public List<String> validateShowFormMessage(DynamicObject noticeDy) {
        List<String> msgList = new ArrayList<>(4);
        if (!noticeDy.getBoolean("candidatenoticeopen") && !noticeDy.getBoolean("rcpersonopen")) {
            msgList.add(ResManager.loadKDString("请至少开启一种通知", "DefaultOfferSendServiceImpl_0", PROJECT));
        }
        if (noticeDy.getDynamicObject("template") == null) {
            msgList.add(ResManager.loadKDString("请选择Offer Letter模板", "DefaultOfferSendServiceImpl_1", PROJECT));
        }
        if (noticeDy.getDate("lastreplytime") == null) {
            msgList.add(ResManager.loadKDString("请填写最晚回复日期", "DefaultOfferSendServiceImpl_2", PROJECT));
        }
        return msgList;
    }

    @Override
    public List<String> validateShowFormMessage(List<String> msgList, List<IFormView> msgViews) {
        // The input list is copied into a new ArrayList, so the caller's list is not changed.
        List<String> result = new ArrayList<>(msgList);
        for (IFormView view : msgViews) {
            DynamicObject msgDy = view.getModel().getDataEntity(true);
            if (HRStringUtils.isEmpty(msgDy.getString("msgchannellist"))) {
                result.add(ResManager.loadKDString("请选择消息通知渠道", "DefaultOfferSendServiceImpl_3", PROJECT));
            } else if (msgDy.getDynamicObject("msgtemplate") == null) {
                result.add(ResManager.loadKDString("请选择消息模板", "DefaultOfferSendServiceImpl_4", PROJECT));
            }
        }
        return result;
    }
}
