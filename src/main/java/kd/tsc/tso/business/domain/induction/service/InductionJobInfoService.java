/*
 * Job info of an induction record: the F7 list filters and the field cascades of the proposed
 * department, position, standard position, job and period term, for post assign modes
 * "1" (by job), "2" (by position) and "3" (by standard position). Base data values are read whole
 * from the store table of their reference.
 */
package kd.tsc.tso.business.domain.induction.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.common.enums.TSOPreDataEnum;

public class InductionJobInfoService {

    private static final String PROJECT = "tsc-tso-business";
    private static final InductionJobInfoService INSTANCE = new InductionJobInfoService();

    public static InductionJobInfoService getInstance() {
        return INSTANCE;
    }

    /** Positions of the proposed department only; refused while no department is chosen. */
    public void handlePePositionBeforeF7SelectEvt(BeforeF7SelectEvent evt, IFormView view) {
        long orgId = id(view.getModel().getValue("peadminorg"));
        if (orgId == 0L) {
            refuse(evt, view, ResManager.loadKDString("请先选择拟入职部门。", "InductionJobInfoService_0", PROJECT));
            return;
        }
        addFilter(evt, new QFilter("adminorg", "=", orgId));
    }

    /** Enabled departments only. */
    public void handlePeAdminOrgBeforeF7SelectEvt(BeforeF7SelectEvent evt) {
        addFilter(evt, new QFilter("enable", "=", "1"));
    }

    /** Job levels of the chosen job's level scheme; without a job refused when jobRequired. */
    public void handleJobLevelF7SelectEvt(IFormView view, BeforeF7SelectEvent evt, boolean jobRequired) {
        filterByJobScheme(view, evt, jobRequired, "joblevelscm");
    }

    /** Job grades of the chosen job's grade scheme; without a job refused when jobRequired. */
    public void handleJobGradeF7SelectEvt(IFormView view, BeforeF7SelectEvent evt, boolean jobRequired) {
        filterByJobScheme(view, evt, jobRequired, "jobgradescm");
    }

    public void handlePositionTypeF7SelectEvt(IFormView view, BeforeF7SelectEvent evt) {
        addFilter(evt, new QFilter("enable", "=", "1"));
    }

    public void handleJobScmBeforeF7SelectEvt(BeforeF7SelectEvent evt, IFormView view) {
        addFilter(evt, new QFilter("enable", "=", "1"));
    }

    /**
     * Mode 2: the job of the chosen position; mode 3: the job of the chosen standard position;
     * otherwise the jobs of the chosen job classification sequence, if any.
     */
    public void handlePeJobBeforeF7SelectEvt(BeforeF7SelectEvent evt, IFormView view) {
        IDataModel model = view.getModel();
        String mode = String.valueOf(model.getValue("postassignmode"));
        String source = "2".equals(mode) ? "peposition" : "3".equals(mode) ? "pestdposition" : null;
        if (source != null) {
            DynamicObject post = load(model.getValue(source));
            if (post != null) {
                addFilter(evt, new QFilter("id", "=", id(post.get("job"))));
            }
            return;
        }
        long scmId = id(model.getValue("jobscm"));
        if (scmId != 0L) {
            addFilter(evt, new QFilter("jobscm", "=", scmId));
        }
    }

    /** A position brings its job, job sequence and (if none yet) its department. */
    public void handlePepositionPropertyChangedEvt(PropertyChangedArgs args, IFormView view) {
        takeJobFromPost(view, "peposition", "2");
        DynamicObject position = load(view.getModel().getValue("peposition"));
        if (position != null && position.get("adminorg") != null && view.getModel().getValue("peadminorg") == null) {
            view.getModel().setValue("peadminorg", position.get("adminorg"));
        }
    }

    public void handlePeStdPositionPropertyChangedEvt(PropertyChangedArgs args, IFormView view) {
        takeJobFromPost(view, "pestdposition", "3");
    }

    /**
     * The position must belong to the new department (else it is cleared); the position can be
     * chosen only with a department; the department's company becomes the proposed company.
     */
    public void handlePeAdminOrgPropertyChangedEvt(PropertyChangedArgs args, IFormView view) {
        IDataModel model = view.getModel();
        DynamicObject org = load(model.getValue("peadminorg"));
        DynamicObject position = load(model.getValue("peposition"));
        if (position != null && (org == null || id(position.get("adminorg")) != id(org))) {
            model.setValue("peposition", null);
        }
        view.setEnable(org != null, "peposition");
        if (org != null && org.get("company") != null) {
            model.setValue("pecompany", org.get("company"));
        }
    }

    /** A job of another sequence is cleared with its level and grade. */
    public void handleJobScmPropertyChangedEvt(PropertyChangedArgs args, IFormView view) {
        IDataModel model = view.getModel();
        DynamicObject job = load(model.getValue("pejob"));
        long scmId = id(model.getValue("jobscm"));
        if (job != null && job.get("jobscm") != null && id(job.get("jobscm")) != scmId) {
            model.setValue("pejob", null);
            clearLevelAndGrade(view, false);
        }
    }

    /** A new job clears level and grade; they can be chosen only with a job. */
    public void handlePeJobPropertyChangedEvt(PropertyChangedArgs args, IFormView view) {
        DynamicObject job = load(view.getModel().getValue("pejob"));
        if (job != null && job.get("jobscm") != null) {
            view.getModel().setValue("jobscm", job.get("jobscm"));
        }
        clearLevelAndGrade(view, job != null);
    }

    /**
     * The employment relation type brings its labor relation type class; the probation and
     * rehire classes have no period term, which is then locked to "0".
     */
    public void handleLaborrelTypeClsPropertyChangeEvt(PropertyChangedArgs args, IFormView view) {
        IDataModel model = view.getModel();
        DynamicObject relType = load(model.getValue("emprelationtype"));
        if (relType != null && relType.get("laborreltypecls") != null) {
            model.setValue("laborreltypecls", relType.get("laborreltypecls"));
        }
        long clsId = id(model.getValue("laborreltypecls"));
        if (clsId != 0L && (clsId == TSOPreDataEnum.LABORRELRELTYPECLS_PROBATION.getId()
                || clsId == TSOPreDataEnum.LABORRELRELTYPECLS_REHIRE.getId())) {
            model.setValue("ishaveperiodterm", "0");
            showPeriodTerm(view, false);
            view.setEnable(Boolean.FALSE, "flex_haveperiodterm");
        } else {
            view.setEnable(Boolean.TRUE, "flex_haveperiodterm");
        }
    }

    /** "1" shows the period term (required) and its unit; otherwise both are hidden and reset. */
    public void handleHavePeriodTermPropertyChangeEvt(PropertyChangedArgs args, IFormView view) {
        boolean has = "1".equals(String.valueOf(view.getModel().getValue("ishaveperiodterm")));
        if (!has) {
            view.getModel().setValue("pperiodterm", 0);
            view.getModel().setValue("pperiodtermunit", null);
        }
        showPeriodTerm(view, has);
    }

    /** Without a unit the term means nothing and is reset to 0. */
    public void handlePeriodTermUnitPropertyChangeEvt(PropertyChangedArgs args, IFormView view) {
        Object unit = view.getModel().getValue("pperiodtermunit");
        if (unit == null || HRStringUtils.isEmpty(String.valueOf(unit))) {
            view.getModel().setValue("pperiodterm", 0);
        }
    }

    /** A negative term is refused and reset to 0. */
    public void handlePeriodTermPropertyChangeEvt(PropertyChangedArgs args, IFormView view) {
        Object term = view.getModel().getValue("pperiodterm");
        if (term != null && new java.math.BigDecimal(String.valueOf(term)).signum() < 0) {
            view.showTipNotification(ResManager.loadKDString("试用期时长不能小于0。", "InductionJobInfoService_1", PROJECT));
            view.getModel().setValue("pperiodterm", 0);
        }
    }

    /**
     * A new mode clears the position, standard position, job, sequence, level and grade, and sets
     * which of them is shown, required and editable.
     */
    public void handlePostAssignModePropertyChangeEvt(PropertyChangedArgs args, IFormView view) {
        IDataModel model = view.getModel();
        for (String key : new String[]{"peposition", "pestdposition", "pejob", "jobscm"}) {
            model.setValue(key, null);
        }
        clearLevelAndGrade(view, false);
        String mode = String.valueOf(model.getValue("postassignmode"));
        view.setVisible("2".equals(mode), "peposition");
        view.setVisible("3".equals(mode), "pestdposition");
        view.setVisible(!"1".equals(mode), "jobscm");
        mustInput(view, "peposition", "2".equals(mode));
        mustInput(view, "pestdposition", "3".equals(mode));
        mustInput(view, "pejob", "1".equals(mode));
        view.setEnable(!"2".equals(mode) && !"3".equals(mode), "pejob");
        view.setEnable(model.getValue("peadminorg") != null, "peposition");
    }

    private void takeJobFromPost(IFormView view, String postKey, String mode) {
        IDataModel model = view.getModel();
        DynamicObject post = load(model.getValue(postKey));
        if (post == null && !mode.equals(String.valueOf(model.getValue("postassignmode")))) {
            return;
        }
        Object job = post == null ? null : post.get("job");
        model.setValue("pejob", job);
        DynamicObject jobRow = load(job);
        Object scm = post != null && post.get("jobscm") != null ? post.get("jobscm") : jobRow == null ? null : jobRow.get("jobscm");
        model.setValue("jobscm", scm);
        clearLevelAndGrade(view, job != null);
    }

    private void clearLevelAndGrade(IFormView view, boolean enable) {
        view.getModel().setValue("joblevel", null);
        view.getModel().setValue("jobgrade", null);
        view.setEnable(enable, "joblevel", "jobgrade");
    }

    private void filterByJobScheme(IFormView view, BeforeF7SelectEvent evt, boolean jobRequired, String scheme) {
        DynamicObject job = load(view.getModel().getValue("pejob"));
        if (job == null) {
            if (jobRequired) {
                refuse(evt, view, ResManager.loadKDString("请先选择职位。", "InductionJobInfoService_2", PROJECT));
            }
            return;
        }
        if (job.get(scheme) != null) {
            addFilter(evt, new QFilter(scheme, "=", id(job.get(scheme))));
        }
    }

    private void showPeriodTerm(IFormView view, boolean show) {
        view.setVisible(show, "pperiodterm", "pperiodtermunit");
        mustInput(view, "pperiodterm", show);
    }

    private static void mustInput(IFormView view, String key, boolean must) {
        FieldEdit edit = view.getControl(key);
        if (edit != null) {
            edit.setMustInput(must);
        }
    }

    private static void refuse(BeforeF7SelectEvent evt, IFormView view, String msg) {
        view.showTipNotification(msg);
        evt.setCancel(true);
    }

    private static void addFilter(BeforeF7SelectEvent evt, QFilter filter) {
        if (evt.getFormShowParameter() instanceof ListShowParameter) {
            ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getQFilters().add(filter);
        }
    }

    /** The whole base data row of a reference (the reference itself when its table has no row), or null when empty. */
    private static DynamicObject load(Object value) {
        if (id(value) == 0L) {
            return null;
        }
        DynamicObject ref = (DynamicObject) value;
        DynamicObject row = BusinessDataServiceHelper.loadSingle(ref.getPkValue(), ref.getDataEntityType().getName());
        return row != null ? row : ref;
    }

    private static long id(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && ((String) value).trim().matches("-?\\d+")) {
            return Long.parseLong(((String) value).trim());
        }
        return 0L;
    }
}
