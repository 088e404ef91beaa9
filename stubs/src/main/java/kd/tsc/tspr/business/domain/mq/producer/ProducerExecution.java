/* Replaces the sibling module kd.tsc.tspr: sends a message to another cloud; the message is kept as a row of
   the store entity "mq_message" {target, content, createtime}. */
package kd.tsc.tspr.business.domain.mq.producer;

import java.util.Date;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class ProducerExecution {

    public static void handleExecution(String target, Map<String, Object> content) {
        DynamicObject msg = new DynamicObject("mq_message");
        msg.set("target", target);
        msg.set("content", JSON.toJSONString(content));
        msg.set("createtime", new Date());
        Store.save("mq_message", msg);
    }
}
