/*
 * Formats a field string by format type, either as an Italian date or as a quoted CSV value or
 * boolean marker, and reports the locale's decimal separator.
 */
package zenratra.com.contofamiglia.util;

public class FormatterUtil {

    /**
     * Format type names match case-insensitively, and an unrecognized type returns campo
     * unchanged.
     */
    public static String getField(String campo, String tipoFormattazione) {
        String ret = campo;

        if (tipoFormattazione.equalsIgnoreCase("Data") || tipoFormattazione.equalsIgnoreCase("DAL") || tipoFormattazione.equalsIgnoreCase("AL")) {
            if ((campo != null) && (campo.length() > 0)) {
                try {
                    // A date field holds an integer that is passed to DateUtil. A non-numeric
                    // value gives "", while null or empty input is returned as is.
                    int intDate = Integer.valueOf(campo);
                    DateUtil date = new DateUtil(intDate);
                    ret = date.GetDateStringITA();
                } catch (Exception e) {
                    ret = "";
                }
            }
        } else if (tipoFormattazione.equalsIgnoreCase("CSV")) {
            // Inner quotes are doubled and the value is wrapped, so He said "hi" becomes "He said
            // ""hi""".
            ret = ret.replace("\"", "\"\"");
            ret = "\"" + ret + "\"";
        } else if (tipoFormattazione.equalsIgnoreCase("CSVBOOL")) {
            // Non-numeric input throws NumberFormatException out of this method. Any nonzero
            // value, including "-1", gives #TRUE#.
            int i = Integer.valueOf(ret);

            if (i != 0) {
                ret = "#TRUE#";
            } else {
                ret = "#FALSE#";
            }
        }

        return ret;
    }

    /**
     * Restituisce il separatore decimale locale (,), (.)
     */
    public static String getSepDecimale() {

        /*  Ritorna il separatore locale per i numeri  */

        return String.format("%.1f", 1.0f).substring(1, 2);
    }


}
