/* Stand-in for the host platform: a query condition tested against store rows. */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();
    private final List<QFilter> ors = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            ands.add(filter);
        }
        return this;
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            ors.add(filter);
        }
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** (this condition and every and-filter) or any or-filter. */
    public boolean test(DynamicObject row) {
        boolean ok = testOwn(row);
        for (QFilter f : ands) {
            ok = ok && f.test(row);
        }
        for (QFilter f : ors) {
            ok = ok || f.test(row);
        }
        return ok;
    }

    public static boolean testAll(QFilter[] filters, DynamicObject row) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean testOwn(DynamicObject row) {
        Object actual = plain(row.get(property));
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
                return !same(actual, value);
            case "in":
                return values().stream().anyMatch(v -> same(actual, v));
            default:
                Integer c = compare(actual, plain(value));
                if (c == null) {
                    return false;
                }
                switch (cp) {
                    case ">": return c > 0;
                    case "<": return c < 0;
                    case ">=": return c >= 0;
                    case "<=": return c <= 0;
                    // An operator other than =, !=, in, >, <, >= or <= (the platform's QFilter
                    // also takes "like" and "not in", for example) throws here. When exactly one
                    // side is null, compare gives null and the test returns false before this
                    // throw is reached.
                    default: throw new IllegalArgumentException("operator not supported: " + cp);
                }
        }
    }

    private List<Object> values() {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        List<Object> one = new ArrayList<>();
        one.add(value);
        return one;
    }

    private static boolean same(Object actual, Object expected) {
        Integer c = compare(actual, plain(expected));
        return c != null && c == 0;
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        return v;
    }

    private static Integer compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? Integer.valueOf(0) : null;
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static BigDecimal number(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (ands.isEmpty() ? "" : " and " + ands) + (ors.isEmpty() ? "" : " or " + ors);
    }
}
