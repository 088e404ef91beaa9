package kd.tsc.tso.formplugin.web.offer.btnplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.VerifyOfferFailedInfo;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;

/**
 * Base of the offer button plug-ins (submit, bill submit, start induction). It remembers the
 * operation being done, gives the offers it runs on (the selected rows of a list, or the bill
 * shown), checks the selection, and routes a verify result to the subclass hooks: all pass,
 * part pass or all fail.
 */
public abstract class AbstractOfferButtonPlugin extends AbstractFormPlugin {

    /** most records one operation may run on */
    private static final int BATCH_MAX = 100;

    private static final String CACHE_OPERATE_KEY = "offerBtnOperateKey";

    private static final String CACHE_OPERATE_NAME = "offerBtnOperateName";

    private static final String PROJECT = "tsc-tso-formplugin";

    /**
     * Remembers the key and name of the operation in the page cache, so the later steps of the
     * same operation (confirm and close callbacks) still have them.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (args.getSource() instanceof AbstractOperate) {
            AbstractOperate operate = (AbstractOperate) args.getSource();
            getPageCache().put(CACHE_OPERATE_KEY, operate.getOperateKey());
            getPageCache().put(CACHE_OPERATE_NAME, operate.getOperateName().getLocaleValue());
        }
    }

    /**
     * @return the name of the operation this plug-in is doing
     */
    protected String getOperateName() {
        String name = getPageCache().get(CACHE_OPERATE_NAME);
        return HRStringUtils.isEmpty(name) ? getPageCache().get(CACHE_OPERATE_KEY) : name;
    }

    /**
     * @return the ids of the records the operation runs on: the selected rows of a list view, or
     * the id of the bill shown (empty when it has none)
     */
    protected List<Long> getSelectedOfferIdList() {
        List<Long> ids = new ArrayList<>();
        if (getView() instanceof ListView) {
            for (Object pk : ((ListView) getView()).getSelectedRows().getPrimaryKeyValues()) {
                ids.add(Long.valueOf(String.valueOf(pk)));
            }
            return ids;
        }
        long id = getModel().getDataEntity().getLong("id");
        if (id != 0L) {
            ids.add(id);
        }
        return ids;
    }

    /**
     * @return false, with a tip, when no record is selected
     */
    protected boolean checkStartIdcVerify() {
        if (getSelectedOfferIdList().isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "AbstractOfferButtonPlugin_0", PROJECT));
            return false;
        }
        return true;
    }

    /**
     * @return true, with a tip, when more records are selected than one operation may take
     */
    protected boolean checkExceedBatchMax(BeforeDoOperationEventArgs args) {
        int count = getSelectedOfferIdList().size();
        if (count > BATCH_MAX) {
            getView().showTipNotification(ResManager.loadKDString("已选择%1$s条数据，单次最多可操作%2$s条数据。",
                "AbstractOfferButtonPlugin_1", PROJECT, count, BATCH_MAX));
            return true;
        }
        return false;
    }

    /**
     * Routes the verify result of a done operation to the hooks; when every record failed, the
     * operation's result is marked failed too.
     */
    protected void afterHandleVerifyResult(OfferVerifyResult offerVerifyResult, AfterDoOperationEventArgs args) {
        handleVerifyResult(offerVerifyResult);
        OperationResult operationResult = args.getOperationResult();
        if (operationResult != null
            && OfferVerifyResultEnum.ALL_FAIL.getCode().equals(offerVerifyResult.getResultCode())) {
            operationResult.setSuccess(false);
            operationResult.setMessage(ResManager.loadKDString("%s条数据校验未通过。", "AbstractOfferButtonPlugin_2",
                PROJECT, offerVerifyResult.getFailInfos().size()));
        }
    }

    /**
     * Sets the result code from the lists (no failure: all pass; nothing passed: all fail; else
     * part pass) and calls the matching hook.
     */
    protected void handleVerifyResult(OfferVerifyResult offerVerifyResult) {
        if (offerVerifyResult.getFailInfos().isEmpty()) {
            offerVerifyResult.setResultCode(OfferVerifyResultEnum.ALL_PASS.getCode());
            handleVerifyResultAllSuccess(offerVerifyResult);
        } else if (offerVerifyResult.getPassIds().isEmpty()) {
            offerVerifyResult.setResultCode(OfferVerifyResultEnum.ALL_FAIL.getCode());
            handleVerifyResultAllFail(offerVerifyResult);
        } else {
            offerVerifyResult.setResultCode(OfferVerifyResultEnum.PART_PASS.getCode());
            handleVerifyResultPartSuccess(offerVerifyResult);
        }
    }

    protected boolean checkIsPartSuccess(OfferVerifyResult offerVerifyResult) {
        return !offerVerifyResult.getPassIds().isEmpty() && !offerVerifyResult.getFailInfos().isEmpty();
    }

    protected void handleVerifyResultAllSuccess(OfferVerifyResult offerVerifyResult) {
    }

    /**
     * Subclasses run the operation on the passed records; they show the failed ones afterwards.
     */
    protected void handleVerifyResultPartSuccess(OfferVerifyResult offerVerifyResult) {
    }

    protected void handleVerifyResultAllFail(OfferVerifyResult offerVerifyResult) {
        showBosOperateResultForm(offerVerifyResult.getFailInfos());
    }

    /**
     * Shows the operation result with one line per failed record.
     */
    protected void showBosOperateResultForm(List<VerifyOfferFailedInfo> failInfos) {
        StringBuilder message = new StringBuilder();
        for (VerifyOfferFailedInfo failInfo : failInfos) {
            if (message.length() > 0) {
                message.append('\n');
            }
            if (HRStringUtils.isNotEmpty(failInfo.getNumber())) {
                message.append(failInfo.getNumber()).append(": ");
            }
            message.append(failInfo.getFailedMsg());
        }
        OperationResult operationResult = new OperationResult();
        operationResult.setSuccess(false);
        operationResult.setMessage(message.toString());
        getView().showOperationResult(operationResult, getOperateName());
    }
}
