/* Replaces the sibling module kd.tsc.tsrbd: the {variable} values of an offer letter template. */
package kd.tsc.tsrbd.business.domain.offer.service.helper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public class OfferFieldsHelper {

    private static final Pattern VAR = Pattern.compile("\\{([^{}<>:;\\s]+)\\}");

    /** The variable names of the text in order of appearance, repeats kept: "{a} and {b}" -> [a, b]. */
    public static List<String> getTemplateFields(String content) {
        List<String> fields = new ArrayList<>();
        if (content == null) {
            return fields;
        }
        Matcher m = VAR.matcher(content);
        while (m.find()) {
            fields.add(m.group(1));
        }
        return fields;
    }

    /**
     * Variable -> text from the data objects; the first object with a non-empty value wins. A pool variable
     * (type "0") with a "fieldpath" reads that path; every property of the objects is a variable of its own name.
     */
    public static Map<String, String> getOfferTemplateMap(List<DynamicObject> dataList) {
        Map<String, String> map = new HashMap<>(16);
        for (DynamicObject pool : FieldPoolHelper.getFields("0")) {
            String path = pool.getString("fieldpath");
            for (DynamicObject data : dataList) {
                String text = path == null || data == null ? null : toText(data.get(path));
                if (text != null) {
                    map.putIfAbsent(pool.getString("number"), text);
                }
            }
        }
        for (DynamicObject data : dataList) {
            if (data == null) {
                continue;
            }
            for (Map.Entry<String, Object> e : data.getValues().entrySet()) {
                String text = toText(e.getValue());
                if (text != null) {
                    map.putIfAbsent(e.getKey(), text);
                }
            }
        }
        return map;
    }

    /** Display text of a value: a reference by its name, a date as yyyy-MM-dd, a number without trailing zeros. */
    private static String toText(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).get("name");
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        if (value == null || value instanceof Iterable || value instanceof Map) {
            return null;
        }
        String text = String.valueOf(value);
        return text.isEmpty() ? null : text;
    }
}
