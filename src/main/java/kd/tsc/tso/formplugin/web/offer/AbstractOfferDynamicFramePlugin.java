package kd.tsc.tso.formplugin.web.offer;

import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * Base of the plug-ins of the offer and induction header forms, which are shown inside the
 * offer or induction page. The host creates the subclass named in the form's metadata; its
 * events (registerListener, afterBindData, beforeClick, click) run through this class to the
 * HR dynamic form base.
 */
public abstract class AbstractOfferDynamicFramePlugin extends HRDynamicFormBasePlugin {
}
