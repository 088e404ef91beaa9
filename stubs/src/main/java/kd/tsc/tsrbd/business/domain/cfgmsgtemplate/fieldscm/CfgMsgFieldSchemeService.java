/* Replaces the sibling module kd.tsc.tsrbd: the message field scheme, rows of "tsrbd_msgfieldscm" {category, fieldid}. */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.fieldscm;

import java.util.ArrayList;
import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class CfgMsgFieldSchemeService {

    private static final CfgMsgFieldSchemeService INSTANCE = new CfgMsgFieldSchemeService();

    public static CfgMsgFieldSchemeService getInstance() {
        return INSTANCE;
    }

    /** Ids of the fields the scheme lists under the category (for "salary": salary item ids). */
    public List<Long> getMsgTempFields(String category) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject r : Store.rows("tsrbd_msgfieldscm")) {
            if (category.equals(r.getString("category")) && !ids.contains(r.getLong("fieldid"))) {
                ids.add(r.getLong("fieldid"));
            }
        }
        return ids;
    }
}
