/*
 * Handles the job-info part of the induction bill. After binding, it sets which of position,
 * standard position and job is required or visible, based on post assign mode "1", "2" or "3". The
 * plugin registers itself as the F7 listener on twelve base-data fields; beforeF7Select routes
 * each selection to a filter in InductionJobInfoService by property name. propertyChanged likewise
 * routes field changes to service handlers and then refreshes the whole view, so any values the
 * handlers change become visible.
 */
package kd.tsc.tso.formplugin.web.induction.base;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tso.business.domain.induction.service.InductionJobInfoService;

public class InductionJobInfoEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {

    /**
     * A singleton that holds all field-specific logic; this class only dispatches to it.
     */
    private final InductionJobInfoService jobInfoService = InductionJobInfoService.getInstance();

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // postassignmode must be non-null. A value other than "1", "2" or "3" leaves the form's
        // default required and visible settings.
        String postMode = getModel().getValue("postassignmode").toString();
        if("2".equals(postMode)) {
            // mode 2: position is required, job is optional
            this.getView().setVisible(Boolean.TRUE, "peposition");
            BasedataEdit pePosition = this.getControl("peposition");
            pePosition.setMustInput(true);

            BasedataEdit pejob = this.getView().getControl("pejob");
            pejob.setMustInput(false);
            this.getView().setVisible(Boolean.TRUE, "peposition");
            this.getView().setVisible(Boolean.FALSE, "pestdposition");
        }

        if("3".equals(postMode)) {
            // mode 3: standard position is required, job is optional
            BasedataEdit peStdPosition = this.getControl("pestdposition");
            // In mode 3 the standard position replaces the position as the required field.
            peStdPosition.setMustInput(true);

            BasedataEdit pejob = this.getView().getControl("pejob");
            pejob.setMustInput(false);
            this.getView().setVisible(Boolean.FALSE, "peposition");
            this.getView().setVisible(Boolean.TRUE, "pestdposition");
        }

        if("1".equals(postMode)) {
            // mode 1: job is required, position fields are hidden
            BasedataEdit pejob = this.getView().getControl("pejob");
            pejob.setMustInput(true);
            // jobscm is hidden in this mode as well.
            this.getView().setVisible(Boolean.FALSE, "peposition", "pestdposition", "jobscm");
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);

        // Every control listed here must exist on the form, because each getControl result is used
        // without a check.
        BasedataEdit pePosition = this.getControl("peposition");
        pePosition.addBeforeF7SelectListener(this);

        BasedataEdit peAdminOrg = this.getControl("peadminorg");
        peAdminOrg.addBeforeF7SelectListener(this);

        BasedataEdit peCompany = this.getControl("pecompany");
        peCompany.addBeforeF7SelectListener(this);

        BasedataEdit jobScm = this.getControl("jobscm");
        jobScm.addBeforeF7SelectListener(this);

        BasedataEdit peJob = this.getControl("pejob");
        peJob.addBeforeF7SelectListener(this);

        BasedataEdit supervisor = this.getControl("supervisor");
        supervisor.addBeforeF7SelectListener(this);

        BasedataEdit placeWork = this.getControl("placework");
        placeWork.addBeforeF7SelectListener(this);

        BasedataEdit jobLevel = this.getControl("joblevel");
        jobLevel.addBeforeF7SelectListener(this);

        BasedataEdit jobGrade = this.getControl("jobgrade");
        jobGrade.addBeforeF7SelectListener(this);

        BasedataEdit laborRelTypeCls = this.getControl("laborreltypecls");
        laborRelTypeCls.addBeforeF7SelectListener(this);

        BasedataEdit empRelationType = this.getControl("emprelationtype");
        empRelationType.addBeforeF7SelectListener(this);

        BasedataEdit positionType = this.getControl("positiontype");
        positionType.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Routes by the property name of the field whose F7 selector is opening.
        String propertyName = beforeF7SelectEvent.getProperty().getName();
        switch (propertyName){
            case "peposition":
                jobInfoService.handlePePositionBeforeF7SelectEvt(beforeF7SelectEvent, getView());
                break;
            case "peadminorg":
                jobInfoService.handlePeAdminOrgBeforeF7SelectEvt(beforeF7SelectEvent);
                break;
            case "joblevel":
                // Job level and job grade pass false as the third argument to their service
                // handlers.
                jobInfoService.handleJobLevelF7SelectEvt(this.getView(),beforeF7SelectEvent, false);
                break;
            case "jobgrade":
                jobInfoService.handleJobGradeF7SelectEvt(this.getView(),beforeF7SelectEvent, false);
                break;
            case "positiontype":
                jobInfoService.handlePositionTypeF7SelectEvt(this.getView(),beforeF7SelectEvent);
                break;
            case "jobscm":
                jobInfoService.handleJobScmBeforeF7SelectEvt(beforeF7SelectEvent, getView());
                break;
            case "pejob":
                jobInfoService.handlePeJobBeforeF7SelectEvt(beforeF7SelectEvent, getView());
                break;
            // emprelationtype has a case but no handler, and pecompany, supervisor, placework and
            // laborreltypecls have no case, so their selectors get no handling from this plugin.
            case "emprelationtype":
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        String name = propertyChangedArgs.getProperty().getName();
        switch (name){
            case "peposition":
                jobInfoService.handlePepositionPropertyChangedEvt(propertyChangedArgs, getView());
                break;
            case "peadminorg":
                jobInfoService.handlePeAdminOrgPropertyChangedEvt(propertyChangedArgs, getView());
                break;
            case "jobscm":
                jobInfoService.handleJobScmPropertyChangedEvt(propertyChangedArgs, getView());
                break;
            case "pejob":
                jobInfoService.handlePeJobPropertyChangedEvt(propertyChangedArgs, getView());
                break;
            // A change of emprelationtype is handled by handleLaborrelTypeClsPropertyChangeEvt,
            // not by a handler named after the field itself.
            case "emprelationtype":
                jobInfoService.handleLaborrelTypeClsPropertyChangeEvt(propertyChangedArgs, getView());
                break;
            case "ishaveperiodterm":
                jobInfoService.handleHavePeriodTermPropertyChangeEvt(propertyChangedArgs, getView());
                break;
            case "pperiodtermunit":
                jobInfoService.handlePeriodTermUnitPropertyChangeEvt(propertyChangedArgs, getView());
                break;
            case "pperiodterm":
                jobInfoService.handlePeriodTermPropertyChangeEvt(propertyChangedArgs, getView());
                break;
            // A change of post assign mode is left to the service; afterBindData's required and
            // visible rules are not re-run here.
            case "postassignmode":
                jobInfoService.handlePostAssignModePropertyChangeEvt(propertyChangedArgs, getView());
                break;
            case "pestdposition":
                jobInfoService.handlePeStdPositionPropertyChangedEvt(propertyChangedArgs, getView());
                break;
            default:
                break;
        }

        // The full view is refreshed after every property change, including names with no case, so
        // values the handlers set appear on screen.
        getView().updateView();
    }






}
