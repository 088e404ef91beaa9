/*
 * Shows rich text held in the shared "tso_offerletterinfo" app cache under "richtexteditorap" in
 * the HTML control, after replacing {validtime} with a localized label. The text is loaded once
 * after data binding and loaded again on every "afterShowSlideBill" custom event, so the preview
 * tracks whatever was last written to that cache key.
 */
package kd.tsc.tso.formplugin.web.offer.letter;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.form.control.Html;
import kd.bos.form.events.CustomEventArgs;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class OfferLetterPreviewPlugin extends HRDynamicFormBasePlugin {

    private static final String KEY_HTMLAP = "content";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setContent();
    }

    private void setContent() {
        final IAppCache iAppCache = AppCache.get("tso_offerletterinfo");
        // The value is whatever another form last stored under this key. A missing entry shows an
        // empty body.
        String content = Objects.toString(iAppCache.get("richtexteditorap", String.class), "");
        String  validTime = ResManager.loadKDString("{Offer Letter有效期}",
                "OfferLetterPreviewPlugin_1", "tsc-tso-formplugin");
        // Regex replace with escaped braces, so every literal "{validtime}" becomes the label.
        content = content.replaceAll("\\{validtime\\}", validTime);
        Html html = this.getView().getControl(KEY_HTMLAP);
        html.setConent(content);
    }

    @Override
    public void customEvent(CustomEventArgs customEventArgs) {
        String eventName = customEventArgs.getKey();
        if("afterShowSlideBill".equals(eventName)) {
            // Reloads from the cache so the preview reflects text written after this form first
            // bound its data.
            setContent();
        }
    }
}
