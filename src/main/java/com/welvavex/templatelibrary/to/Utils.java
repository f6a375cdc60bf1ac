/*
 * Formats long logs and durations, and evaluates integer expressions with a recursive-descent
 * parser whose three levels share one read position.
 */
package com.welvavex.templatelibrary.to;

import org.apache.log4j.Logger;

/**
 * Helpers of the form controls: long logs, durations as "H:MM" and integer expressions.
 */
public class Utils {
    private static final Logger mLog = Logger.getLogger(Utils.class);
    /**
     * Logged text is cut into pieces of this many characters, so 9000 characters log as three
     * lines of 4000, 4000 and 1000.
     */
    private static final int LOG_CHUNK = 4000;

    /**
     * Logs a long text in chunks a log line can hold.
     */
    public static void printLongLog(String s) {
        if (s == null) {
            mLog.debug("null");
            return;
        }
        for (int i = 0; i < s.length(); i += LOG_CHUNK) {
            mLog.debug(s.substring(i, Math.min(s.length(), i + LOG_CHUNK)));
        }
    }

    /**
     * A duration as "H:MM" (hours, then minutes); a negative duration counts as 0.
     */
    public static String getFormattedTimeFromMs(long ms) {
        // Hours aren't wrapped: 5,400,000 ms is 90 minutes and gives "1:30", and 1500 minutes
        // gives "25:00".
        long minutes = Math.max(0, ms) / 60000;
        return String.format("%d:%02d", minutes / 60, minutes % 60);
    }

    public static String getDateTimeDifference(long startMs, long endMs) {
        return getFormattedTimeFromMs(endMs - startMs);
    }

    /**
     * Evaluates numbers with + - * / and parentheses, e.g. "(2+3)*4" gives 20; the result is cut to
     * an int.
     */
    public static int evaluateExpression(String expr) {
        // A one-cell array lets sum, product and factor all advance the same read position.
        int[] pos = {0};
        String text = expr.replace(" ", "");
        double value = sum(text, pos);
        // Anything left unread, such as the ")3" of "2)3", means the input wasn't one expression.
        if (pos[0] != text.length()) {
            throw new IllegalArgumentException("Bad expression: " + expr);
        }
        // The cast truncates toward zero: "7/2" gives 3 and "-7/2" gives -3.
        return (int) value;
    }

    /**
     * Lowest precedence: sum joins products left to right, so "2-3*4" reads 2, then subtracts the
     * product 12, giving -10.
     */
    private static double sum(String s, int[] pos) {
        double value = product(s, pos);
        while (pos[0] < s.length() && (s.charAt(pos[0]) == '+' || s.charAt(pos[0]) == '-')) {
            value = s.charAt(pos[0]++) == '+' ? value + product(s, pos) : value - product(s, pos);
        }
        return value;
    }

    private static double product(String s, int[] pos) {
        double value = factor(s, pos);
        while (pos[0] < s.length() && (s.charAt(pos[0]) == '*' || s.charAt(pos[0]) == '/')) {
            value = s.charAt(pos[0]++) == '*' ? value * factor(s, pos) : value / factor(s, pos);
        }
        return value;
    }

    private static double factor(String s, int[] pos) {
        // A leading minus negates the next factor, so "-(2+3)" gives -5.
        if (pos[0] < s.length() && s.charAt(pos[0]) == '-') {
            pos[0]++;
            return -factor(s, pos);
        }
        if (pos[0] < s.length() && s.charAt(pos[0]) == '(') {
            pos[0]++;
            double value = sum(s, pos);
            pos[0]++; // ')'
            return value;
        }
        int start = pos[0];
        while (pos[0] < s.length() && (Character.isDigit(s.charAt(pos[0])) || s.charAt(pos[0]) == '.')) {
            pos[0]++;
        }
        // An empty number, as in "" or "2+", makes parseDouble throw NumberFormatException.
        return Double.parseDouble(s.substring(start, pos[0]));
    }
}
