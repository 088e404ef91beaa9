/*
 * Fills the preview form's HTML control with an offer letter body, taken either from template text
 * passed in the show parameters or from a stored letter record. When template text is given, it is
 * resolved against the offer named by the "offerid" parameter, and a salary map is added when the
 * offer's salary type is "2". Otherwise the "letterid" parameter selects a letter whose saved
 * content is loaded. Both paths then replace the {validtime} placeholder with a localized label
 * and decide whether the button panel shows.
 */
package kd.tsc.tso.formplugin.web.offer.letter;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Html;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferAttachmentService;
import kd.tsc.tso.business.domain.offer.service.OfferSalaryService;
import kd.tsc.tso.business.domain.offer.service.offerLetter.DefaultOfferLetterTemplateBizService;
import kd.tsc.tsrbd.business.domain.offer.service.modal.AbstractOfferLetterTemplateBizService;
import kd.tsc.tsrbd.business.domain.offer.service.modal.OfferLetterTemplateService;
import kd.tsc.tsrbd.business.domain.offer.service.modal.impl.IOfferLetterTemplateService;

public class OfferLetterPreviewInfoPlugin extends HRDynamicFormBasePlugin {

    private static final Log log = LogFactory.getLog(OfferLetterPreviewInfoPlugin.class);

    private static final String KEY_HTMLAP = "content";

    private OfferLetterServiceHelper letterServiceHelper = OfferLetterServiceHelper.getInstance();

    private OfferServiceHelper offerServiceHelper = OfferServiceHelper.getInstance();

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Starts empty so that a letter id with no matching record still ends with an empty HTML
        // body rather than a null.
        String content = "";
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        //预览的模板内容
        Object contentParam = showParameter.getCustomParam(KEY_HTMLAP);
        // Read before branching. A missing value counts as false below, so "flex_button" is
        // visible only when this parameter is Boolean.TRUE.
        Boolean isHideButton = (Boolean) showParameter.getCustomParam("isHideButton");
        if(Objects.nonNull(contentParam)){
            content = contentParam.toString();
            Object offerId = getOfferId();
            // Both a missing id and one that parses to 0 (for example 0L or "0") return at once,
            // which skips the placeholder swap, the button visibility and the HTML update.
            if(offerId == null || Long.parseLong(offerId.toString()) == 0){
                return;
            }
            //获取offer信息
            DynamicObject offer = offerServiceHelper.getOfferById(Long.valueOf(offerId.toString()));

            //模板解析
            AbstractOfferLetterTemplateBizService offerLetterTemplateBizService = new DefaultOfferLetterTemplateBizService();
            OfferLetterTemplateService templateService = new IOfferLetterTemplateService(offerLetterTemplateBizService);
            // Only the value "2" goes through the salary-map overload; any other value, including
            // null, takes the plain overload.
            String salaryType = offer.getString("salarytype");
            if("2".equals(salaryType)){
                //薪酬信息
                OfferSalaryService offerSalaryService = new OfferSalaryService();
                Map<String, String> salaryMap = offerSalaryService.getSalaryMap(offer);
                log.info("OfferLetterPreviewInfoPlugin.salaryMap -> {}",salaryMap);
                content = templateService.previewOfferLetterTemplate(content,Boolean.FALSE,salaryMap,Lists.newArrayList(offer));
            }else {
                content = templateService.previewOfferLetterTemplate(content,Boolean.FALSE,Lists.newArrayList(offer));
            }

        }else {
            Object letterId = getLetterId();
            log.info("OfferLetterPreviewInfoPlugin.getLetterId -> {}", letterId);
            // Same guard as the offer branch: a missing or zero letter id leaves the form
            // untouched.
            if(letterId == null || Long.parseLong(letterId.toString()) == 0){
                return;
            }
            // When no letter is found, content stays "", and the steps below still run on the
            // empty string.
            DynamicObject letterInfo = letterServiceHelper.queryOne(letterId);
            if(letterInfo != null){
                content = OfferAttachmentService.getInstance().getOfferLetterContentByOfferLetter(letterInfo);
            }
        }
        String  validTime = ResManager.loadKDString("{Offer Letter有效期}",
                "OfferLetterPreviewPlugin_1", "tsc-tso-formplugin");
        // This is a regex replace, so the braces are escaped and every literal "{validtime}" is
        // replaced. The replacement label contains no "$" or "\", so it is inserted as written.
        content = content.replaceAll("\\{validtime\\}", validTime);
        //按钮是否可见
        this.getView().setVisible(isHideButton == null ? false : isHideButton, "flex_button");
        Html html = this.getView().getControl(KEY_HTMLAP);
        html.setConent(content);
    }

    /**
     * Returns the raw parameter object; callers compare it through toString and Long.parseLong.
     */
    private Object getOfferId() {
        return this.getView().getFormShowParameter().getCustomParam("offerid");
    }

    private Object getLetterId() {
        return this.getView().getFormShowParameter().getCustomParam("letterid");
    }
}
