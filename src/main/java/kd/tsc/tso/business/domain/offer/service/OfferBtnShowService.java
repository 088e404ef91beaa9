package kd.tsc.tso.business.domain.offer.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.tsc.tso.business.domain.offer.service.head.OfferHeadInfoService;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;

/**
 * Offer 页面按钮显示.
 */
public class OfferBtnShowService {

    private static final List<String> BUTTONS = Arrays.asList("bar_edit", "bar_save", "bar_submit", "bar_cancel",
        "bar_sendoffer", "bar_copy");

    private OfferBtnShowService() {
    }

    /**
     * Buttons to show (left) and to hide (right) by page status and offer status: editing shows save, submit and
     * cancel; viewing a not yet applied offer shows edit and submit; a passed offer can send its notice; every saved
     * offer can be copied.
     */
    public static Pair<List<String>, List<String>> getBaseShowButtons(IFormView view) {
        DynamicObject offer = view.getModel().getDataEntity();
        long statusId = OfferHeadInfoService.getStatusId(offer);
        boolean preApply = statusId == 0L || statusId == OfferStatus.PRE_APPLY.getCode();
        OperationStatus pageStatus = view.getFormShowParameter().getStatus();
        List<String> show = new ArrayList<>();
        if (pageStatus == OperationStatus.EDIT || pageStatus == OperationStatus.ADDNEW) {
            show.addAll(Arrays.asList("bar_save", "bar_submit", "bar_cancel"));
        } else {
            if (preApply) {
                show.addAll(Arrays.asList("bar_edit", "bar_submit"));
            }
            if (statusId == OfferStatus.PASSED.getCode()) {
                show.add("bar_sendoffer");
            }
            if (offer.getLong("id") != 0L) {
                show.add("bar_copy");
            }
        }
        List<String> hide = new ArrayList<>(BUTTONS);
        hide.removeAll(show);
        return Pair.of(show, hide);
    }
}
