/* Replaces the sibling module kd.tsc.tsrbd: phone numbers as stored ("+86-13800000000") to the text shown. */
package kd.tsc.tsrbd.common.utils;

public class TerracePhoneFormChangeUtil {

    /** "+86-138..." -> "138..." (home country code dropped), "+44-20..." -> "+44 20...", null -> "". */
    public static String getFormChangePhone(String phone) {
        if (phone == null) {
            return "";
        }
        int dash = phone.indexOf('-');
        if (!phone.startsWith("+") || dash < 0) {
            return phone;
        }
        String code = phone.substring(0, dash);
        String number = phone.substring(dash + 1);
        return "+86".equals(code) ? number : code + " " + number;
    }
}
