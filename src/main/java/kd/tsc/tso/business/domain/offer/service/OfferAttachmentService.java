/*
 * Collects and stores the files of an offer's attachment panel, and builds the text of its notice
 * letter. Files are read under all three offer entities but saved under tso_somk_offerbase only.
 * The letter text comes from the offer's template, filled through IOfferLetterTemplateService, and
 * for salary type "2" it also uses the salary lines from OfferSalaryService.
 */
package kd.tsc.tso.business.domain.offer.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.common.collect.Lists;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.service.offerLetter.DefaultOfferLetterTemplateBizService;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferTemplateHelper;
import kd.tsc.tsrbd.business.domain.offer.service.modal.impl.IOfferLetterTemplateService;

/**
 * Offer 附件与通知函内容.
 */
public class OfferAttachmentService {

    public static final String PANEL = "attachmentpanelap";

    /**
     * These are the offer entities whose attachment panels hold an offer's files. The first entry
     * is the one saveAttachment writes to.
     */
    private static final String[] OFFER_ENTITIES = {"tso_somk_offerbase", "tso_somk_offerbaseinfo", "tso_social_offerbase"};

    private static final OfferAttachmentService INSTANCE = new OfferAttachmentService();

    private OfferAttachmentService() {
    }

    public static OfferAttachmentService getInstance() {
        return INSTANCE;
    }

    /** The files of the offer's attachment panel, one map per file (a new list the caller may extend). */
    public List<Map<String, Object>> getOfferAttachment(long offerId) {
        List<Map<String, Object>> files = new ArrayList<>();
        // The same panel key is read under each entity for the same offer id, so the result joins
        // the files of all three entities.
        for (String entity : OFFER_ENTITIES) {
            for (DynamicObject row : AttachmentServiceHelper.getAttachments(entity, offerId, PANEL)) {
                // Each file's values are copied into a new HashMap, so a caller can change the
                // maps without touching the loaded rows.
                files.add(new HashMap<>(row.getValues()));
            }
        }
        return files;
    }

    /** Keeps the files of the page's attachment panel against the offer (offerId 0: the model's offer). */
    public void saveAttachment(IFormView view, IDataModel model, Long offerId) {
        // A null or 0 argument falls back to the id of the offer in the page model.
        long id = offerId == null || offerId == 0L ? model.getDataEntity().getLong("id") : offerId;
        AttachmentPanel panel = view.getControl(PANEL);
        // Nothing is saved when the page has no panel, the panel has no data, or the offer has no
        // id yet, as for a new offer that is not saved.
        if (panel == null || panel.getAttachmentData() == null || id == 0L) {
            return;
        }
        Map<String, Object> panels = new HashMap<>(1);
        panels.put(PANEL, panel.getAttachmentData());
        // The files are always stored against tso_somk_offerbase, whichever offer page they came
        // from.
        AttachmentServiceHelper.saveTempAttachments(OFFER_ENTITIES[0], id, view.getFormShowParameter().getAppId(), panels);
    }

    /** The offer's letter template with its variables filled from the offer (and its salary lines for salary type "2"). */
    public String generateLetterContent(Boolean isSend, DynamicObject offer) {
        // An offer with no template, or a template with empty content, gets an empty letter
        // instead of an error.
        DynamicObject template = offer.getDynamicObject("template");
        if (template == null) {
            return "";
        }
        // The template is reloaded by its id so that its content_tag can be read.
        DynamicObject templateDy = new OfferTemplateHelper().getOfferTemplate(template.getLong("id"));
        String content = templateDy == null ? null : templateDy.getString("content_tag");
        if (HRStringUtils.isEmpty(content)) {
            return "";
        }
        IOfferLetterTemplateService service = new IOfferLetterTemplateService(new DefaultOfferLetterTemplateBizService());
        // For salary type "2", the offer's salary lines, keyed by item number, are passed to the
        // template so its salary variables can be filled.
        if ("2".equals(offer.getString("salarytype"))) {
            return service.previewOfferLetterTemplate(content, isSend, new OfferSalaryService().getSalaryMap(offer),
                Lists.newArrayList(offer));
        }
        return service.previewOfferLetterTemplate(content, isSend, Lists.newArrayList(offer));
    }

    /** The letter as sent, or its draft while it has not been sent. */
    public String getOfferLetterContentByOfferLetter(DynamicObject letter) {
        String sent = letter.getString("sendlettercontent_tag");
        // The sent content wins. The draft in lettercontent_tag is returned only while
        // sendlettercontent_tag is empty.
        return HRStringUtils.isEmpty(sent) ? letter.getString("lettercontent_tag") : sent;
    }
}
