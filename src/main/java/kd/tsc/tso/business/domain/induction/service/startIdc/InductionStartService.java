/*
 * Starting inductions: checks the selected induction records, synchronizes their candidates to
 * the candidate archive and launches the on-boarding of each record.
 */
package kd.tsc.tso.business.domain.induction.service.startIdc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.induction.service.startIdc.helper.InductionStartHelper;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.VerifyOfferFailedInfo;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.common.enums.TSOPreDataEnum;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tspr.business.domain.hcf.SyncHcfHelper;
import kd.tsc.tspr.business.domain.offer.HomOnBrdService;
import kd.tsc.tspr.business.domain.offer.mq.model.InductionOfferDataBo;
import kd.tsc.tspr.business.domain.offer.mq.model.LaunchInductionInfo;
import kd.tsc.tspr.common.constants.appfile.AppFileStatusEnum;
import kd.tsc.tsrbd.common.utils.DateUtils;

public class InductionStartService {

    private static final Log LOG = LogFactory.getLog(InductionStartService.class);
    private static final InductionStartService INSTANCE = new InductionStartService();
    /**
     * The helper reads and writes induction records and is shared by every caller through the
     * single instance.
     */
    private final InductionStartHelper helper = InductionStartHelper.getInstance();

    public static InductionStartService getInstance() {
        return INSTANCE;
    }

    /**
     * Checks each induction record (the bill's unsaved data for its own id): it must exist, be
     * pre-induction, have a candidate file and the fields the on-boarding needs.
     */
    public OfferVerifyResult canExecute(List<Long> ids, DynamicObject bill) {
        // The caller's list is copied before use. When no ids are given, the bill's own id is
        // checked instead. A bill without an id leaves nothing to check, which yields ALL_PASS
        // with empty lists.
        List<Long> checkIds = ids == null ? new ArrayList<>() : new ArrayList<>(ids);
        if (checkIds.isEmpty() && bill != null && bill.getLong("id") != 0L) {
            checkIds.add(bill.getLong("id"));
        }
        List<Long> passIds = new ArrayList<>();
        List<VerifyOfferFailedInfo> fails = new ArrayList<>();
        for (Long id : checkIds) {
            // For the bill's own id the in-memory bill is checked, so unsaved edits count; any
            // other id is read from the store.
            DynamicObject row = bill != null && bill.getLong("id") == id ? bill : helper.queryOne(id);
            // verify answers null on a pass, otherwise the first failed check of that record.
            VerifyOfferFailedInfo fail = verify(id, row);
            if (fail == null) {
                passIds.add(id);
            } else {
                fails.add(fail);
            }
        }
        // The result code follows the two lists. For example, three ids with one failure give
        // PART_PASS, three failures give ALL_FAIL, and none give ALL_PASS.
        OfferVerifyResultEnum code = fails.isEmpty() ? OfferVerifyResultEnum.ALL_PASS
                : passIds.isEmpty() ? OfferVerifyResultEnum.ALL_FAIL : OfferVerifyResultEnum.PART_PASS;
        return new OfferVerifyResult(code.getCode(), passIds, fails);
    }

    private VerifyOfferFailedInfo verify(Long id, DynamicObject row) {
        // A missing record and a deleted one fail alike, with no number, because there may be no
        // row to read it from.
        if (row == null || row.getBoolean("isdelete")) {
            return fail(id, null, OfferErrorEnum.INDUCTION_START_ERR_001);
        }
        String number = row.getString("number");
        String status = row.getString("inductionstatus");
        // An empty status is let through; only a filled status other than pre-induction fails.
        if (!HRStringUtils.isEmpty(status) && !HRStringUtils.equals(status, InductionStatus.PRE_INDUCTION.getCode())) {
            return fail(id, number, OfferErrorEnum.INDUCTION_START_ERR_002);
        }
        long appfileId = row.getLong("appfile.id");
        // A zero file id skips the query and counts as a missing file.
        DynamicObject appfile = appfileId == 0L ? null : AppFileHelper.queryOne(appfileId);
        if (HRObjectUtils.isEmpty(appfile) || appfile.getBoolean("isdelete")) {
            return fail(id, number, OfferErrorEnum.INDUCTION_START_ERR_003);
        }
        String mode = row.getString("postassignmode");
        // The required post field depends on the mode: "2" needs the position, "3" the standard
        // position, and "1" or any other value the job.
        String post = "2".equals(mode) ? "peposition" : "3".equals(mode) ? "pestdposition" : "pejob";
        for (String key : new String[]{"peadminorg", "pemploymenttime", "postassignmode", post, "laborreltypecls", "emprelationtype"}) {
            Object v = row.get(key);
            // Null values and empty strings both count as missing, and the first missing key ends
            // the check with ERR_005.
            if (v == null || v instanceof String && HRStringUtils.isEmpty((String) v)) {
                return fail(id, number, OfferErrorEnum.INDUCTION_START_ERR_005);
            }
        }
        return null;
    }

    private static VerifyOfferFailedInfo fail(Long id, String number, OfferErrorEnum err) {
        return new VerifyOfferFailedInfo(id, number, err.getCode(), err.getMsg());
    }

    /**
     * Writes each record's candidate data into the candidate archive; false when a record or its
     * candidate file is missing.
     */
    public boolean synchronizeCandidate(List<Long> ids) {
        // Records are synchronized one by one. When a file is missing the loop stops at that
        // record, so the records before it have already been sent.
        for (DynamicObject row : load(ids)) {
            DynamicObject appfile = row.getLong("appfile.id") == 0L ? null : AppFileHelper.queryOne(row.getLong("appfile.id"));
            if (HRObjectUtils.isEmpty(appfile)) {
                LOG.warn("synchronizeCandidate: no candidate file for induction " + row.getPkValue());
                return false;
            }
            // The base data comes from the file and its resume id. A null answer starts an empty
            // map, and otherwise a copy is taken so the keys below can be added.
            Map<String, Object> data = SyncHcfHelper.generateCandidateSyncVO(appfile, appfile.getLong("arfrsm.id"));
            data = data == null ? new LinkedHashMap<>() : new LinkedHashMap<>(data);
            data.put("appfile", appfile.getLong("id"));
            data.put("inductioninfo", row.getLong("id"));
            // Each pair maps a target key to a record property. The record's value replaces the
            // file's only when it is not null, so empty record fields keep what the file gave.
            for (String[] f : new String[][]{{"name", "candidatename"}, {"phone", "candidatephone"}, {"email", "candidateemail"},
                    {"gender", "candidategender.id"}, {"nationality", "candidatenation.id"}, {"certtype", "credentialstype.id"},
                    {"certnumber", "credentialsnumber"}}) {
                if (row.get(f[1]) != null) {
                    data.put(f[0], row.get(f[1]));
                }
            }
            // The map is sent to the saveOrUpdateCandidate method of the hcf service in the hrmp
            // cloud, one call per record.
            HRMServiceHelper.invokeBizService("hrmp", "hcf", "IHCFService", "saveOrUpdateCandidate", new Object[]{data});
        }
        // The records are loaded a second time, and the answer is true only when every id was
        // found. For example, three ids with one record gone load two rows and answer false, even
        // though those two were sent.
        return ids != null && load(ids).size() == ids.size();
    }

    /**
     * Launches the on-boarding of each record in one transaction: the record goes to "induction
     * in process", the on-boarding is created and the candidate file is linked. Any failure rolls
     * every record back and answers false.
     */
    public boolean launchInduction(List<Long> ids) {
        List<DynamicObject> rows = load(ids);
        // Without any loaded record nothing is started and no transaction is opened.
        if (rows.isEmpty()) {
            return false;
        }
        HRBaseServiceHelper appfileHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
        HomOnBrdService onBrdService = new HomOnBrdService();
        // TX.required takes part in the current transaction or opens one, and all writes of the
        // loop share it.
        try (TXHandle tx = TX.required()) {
            try {
                for (DynamicObject row : rows) {
                    // The status, launch time and cleared error text are written before the
                    // on-boarding is created, so they fall inside the same transaction.
                    row.set("inductionstatus", InductionStatus.INDUCTION_PROCESS.getCode());
                    row.set("launchinderrdesc", "");
                    row.set("launchindtime", DateUtils.nowDateTime());
                    row.set("modifytime", DateUtils.nowDateTime());
                    helper.updateOne(row);
                    LaunchInductionInfo info = new LaunchInductionInfo();
                    info.setAppfileId(row.getLong("appfile.id"));
                    info.setInductionOfferDataBo(toOfferData(row));
                    onBrdService.createOnBrd(info);
                    DynamicObject appfile = appfileHelper.queryOne("id,inductioninfo,filestatus",
                            new QFilter[]{new QFilter("id", "=", row.getLong("appfile.id"))});
                    // Only a file not yet linked to an induction is linked and moved to the TBEMP
                    // status; a file already linked keeps its link and status.
                    if (!HRObjectUtils.isEmpty(appfile) && appfile.getLong("inductioninfo_id") == 0) {
                        appfile.set("inductioninfo_id", row.getLong("id"));
                        appfile.set("filestatus", AppFileStatusEnum.TBEMP.getValue());
                        appfileHelper.updateOne(appfile);
                    }
                }
            } catch (Exception e) {
                LOG.error("launchInduction error", e);
                // Marking the rollback undoes the database writes of this transaction, including
                // those for records handled before the failing one. The error is logged and false
                // is returned.
                tx.markRollback();
                return false;
            }
        }
        return true;
    }

    private InductionOfferDataBo toOfferData(DynamicObject row) {
        InductionOfferDataBo bo = new InductionOfferDataBo();
        bo.setRecrutyp(row.getDynamicObject("recrutyp"));
        bo.setPeadminorg(row.getDynamicObject("peadminorg"));
        bo.setPlacework(row.getDynamicObject("placework"));
        // The agreed work place is filled with the same work place reference.
        bo.setAgreePlacework(row.getDynamicObject("placework"));
        bo.setPostassignmode(row.getString("postassignmode"));
        bo.setPeposition(row.getDynamicObject("peposition"));
        bo.setPestdposition(row.getDynamicObject("pestdposition"));
        bo.setPejob(row.getDynamicObject("pejob"));
        bo.setJobgrade(row.getDynamicObject("jobgrade"));
        bo.setJoblevel(row.getDynamicObject("joblevel"));
        bo.setEmprelationtype(row.getDynamicObject("emprelationtype"));
        bo.setPemploymenttime(row.getDate("pemploymenttime"));
        // The offer number and id are filled only when the record links an offer that can still be
        // found.
        if (row.getLong("offer.id") != 0L) {
            DynamicObject offer = OfferServiceHelper.getInstance().queryOne("number,id", new QFilter[]{new QFilter("id", "=", row.getLong("offer.id"))});
            if (!HRObjectUtils.isEmpty(offer)) {
                bo.setNumber(offer.getString("number"));
                bo.setOfferId(offer.getLong("id"));
            }
        }
        bo.setLaborRelTypeCls(row.getLong("laborreltypecls.id"));
        // a probation class with an intern relation type has no period term
        if (row.getLong("laborreltypecls.id") != TSOPreDataEnum.LABORRELRELTYPECLS_PROBATION.getId()
                || row.getLong("emprelationtype.id") != TSOPreDataEnum.LABORREL_TYPE_INTERN.getId()) {
            // By the condition above, the term is copied unless the class is probation and the
            // relation type is intern. For example, a probation class with any other relation type
            // still carries its term.
            bo.setIsHavePeriodTerm(row.getString("ishaveperiodterm"));
            bo.setPperiodterm(row.getInt("pperiodterm"));
            bo.setPperiodtermunit(row.getString("pperiodtermunit"));
        }
        // Each supervisor entry gives the id of its base data row, in collection order.
        bo.setSupervisorIdList(row.getDynamicObjectCollection("supervisor").stream().map(dy -> dy.getLong("fbasedataid_id")).collect(Collectors.toList()));
        bo.setPerOrg(row.getDynamicObject("perorg"));
        return bo;
    }

    private List<DynamicObject> load(List<Long> ids) {
        List<DynamicObject> rows = new ArrayList<>();
        // A null or empty list returns an empty list without querying, and ids that match no
        // record are simply absent from the result.
        if (ids != null && !ids.isEmpty()) {
            for (DynamicObject row : helper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids)})) {
                rows.add(row);
            }
        }
        return rows;
    }
}
