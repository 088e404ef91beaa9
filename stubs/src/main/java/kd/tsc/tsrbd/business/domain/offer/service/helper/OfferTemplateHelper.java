/* Replaces the sibling module kd.tsc.tsrbd: offer letter templates, rows of "tsrbd_offertemplate" {id, name, content_tag}. */
package kd.tsc.tsrbd.business.domain.offer.service.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OfferTemplateHelper {

    /** The template, or null when there is none with the id. */
    public DynamicObject getOfferTemplate(long id) {
        return new HRBaseServiceHelper("tsrbd_offertemplate").queryOne(id);
    }
}
