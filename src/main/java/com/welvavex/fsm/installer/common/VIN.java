package com.welvavex.fsm.installer.common;

public class VIN {

    // Letter values of the North American check digit rule, A..Z (I, O and Q are not allowed: 0)
    private static final int[] LETTER_VALUES = {1, 2, 3, 4, 5, 6, 7, 8, 0, 1, 2, 3, 4, 5, 0, 7, 0, 9,
            2, 3, 4, 5, 6, 7, 8, 9};
    private static final int[] WEIGHTS = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};

    /**
     * Checks a 17 character VIN against its check digit (position 9): the weighted sum of the
     * characters' values mod 11, where 10 is written 'X'.
     *
     * @param vin the VIN
     * @return true when the VIN is well formed and its check digit matches
     */
    public static boolean isVinValid(String vin) {
        if (vin == null || vin.length() != 17) {
            return false;
        }
        String v = vin.toUpperCase();
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char c = v.charAt(i);
            int value;
            if (c >= '0' && c <= '9') {
                value = c - '0';
            } else if (c >= 'A' && c <= 'Z' && c != 'I' && c != 'O' && c != 'Q') {
                value = LETTER_VALUES[c - 'A'];
            } else {
                return false;
            }
            sum += value * WEIGHTS[i];
        }
        int check = sum % 11;
        return v.charAt(8) == (check == 10 ? 'X' : (char) ('0' + check));
    }
}
