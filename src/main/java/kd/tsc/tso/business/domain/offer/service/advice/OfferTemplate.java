/*
 * Builds a flat map of message-template variables from one offer. Four plain string fields are
 * copied as they are, and six reference fields are each reduced to their "name", or an empty
 * string when unset. The application file's id is added as well. The class has only a private
 * constructor and is used through its static method.
 */
package kd.tsc.tso.business.domain.offer.service.advice;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Offer 通知消息模板参数.
 */
public class OfferTemplate {

    private OfferTemplate() {
    }

    /** The message variables taken from the offer: candidate, number, position, organisation (names of references). */
    public static Map<String, Object> assembleSendMessageTemplate(DynamicObject offer) {
        Map<String, Object> param = new HashMap<>(16);
        param.put("number", offer.getString("number"));
        param.put("candidatename", offer.getString("candidatename"));
        param.put("candidatephone", offer.getString("candidatephone"));
        param.put("candidateemail", offer.getString("candidateemail"));
        for (String ref : new String[]{"appfile", "recruposi", "adminorg", "peadminorg", "pecompany", "busunit"}) {
            DynamicObject value = offer.getDynamicObject(ref);
            param.put(ref, value == null ? "" : value.getString("name"));
        }
        DynamicObject appFile = offer.getDynamicObject("appfile");
        // With no application file the id is 0L, matching the empty "appfile" name that the loop
        // above put in.
        param.put("appfileid", appFile == null ? 0L : appFile.getLong("id"));
        return param;
    }
}
