/* Replaces the sibling module kd.tsc.tsrbd: reading the message form's values. */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.ArrayList;
import java.util.List;

public class CfgMsgFormService {

    /** Channel ids of a comma separated list such as ",101,102,". */
    public static List<Long> getChannelListId(String msgChannelList) {
        List<Long> ids = new ArrayList<>();
        if (msgChannelList == null) {
            return ids;
        }
        for (String part : msgChannelList.split(",")) {
            if (!part.trim().isEmpty()) {
                ids.add(Long.valueOf(part.trim()));
            }
        }
        return ids;
    }
}
