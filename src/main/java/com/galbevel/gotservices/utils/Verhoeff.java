/*
 * Walks the digits from the right, maps each one through the permutation row for its position and
 * folds it into a running value with the group table; a correct number folds to 0.
 */
package com.galbevel.gotservices.utils;

/**
 * The Verhoeff check digit scheme, with which Aadhaar numbers end: a number is valid when its
 * last digit is the check digit of the digits before it.
 */
public class Verhoeff {
    /**
     * The multiplication table of the dihedral group D5.
     */
    private static final int[][] MULTIPLICATION = {
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9},
            {1, 2, 3, 4, 0, 6, 7, 8, 9, 5},
            {2, 3, 4, 0, 1, 7, 8, 9, 5, 6},
            {3, 4, 0, 1, 2, 8, 9, 5, 6, 7},
            {4, 0, 1, 2, 3, 9, 5, 6, 7, 8},
            {5, 9, 8, 7, 6, 0, 4, 3, 2, 1},
            {6, 5, 9, 8, 7, 1, 0, 4, 3, 2},
            {7, 6, 5, 9, 8, 2, 1, 0, 4, 3},
            {8, 7, 6, 5, 9, 3, 2, 1, 0, 4},
            {9, 8, 7, 6, 5, 4, 3, 2, 1, 0}
    };

    /**
     * The permutation applied to a digit by its position from the right.
     */
    private static final int[][] PERMUTATION = {
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9},
            {1, 5, 7, 6, 2, 8, 3, 0, 9, 4},
            {5, 8, 0, 3, 7, 9, 6, 1, 4, 2},
            {8, 9, 1, 6, 0, 4, 3, 5, 2, 7},
            {9, 4, 5, 3, 1, 2, 6, 8, 7, 0},
            {4, 2, 8, 6, 5, 7, 3, 9, 0, 1},
            {2, 7, 9, 3, 8, 0, 6, 4, 1, 5},
            {7, 0, 4, 6, 9, 1, 3, 2, 5, 8}
    };

    private Verhoeff() {
    }

    /**
     * True when num is all digits and its checksum is 0; an empty or non-numeric value is not
     * valid.
     */
    public static boolean validateVerhoeff(String num) {
        if (num == null || num.isEmpty()) {
            return false;
        }
        int check = 0;
        for (int i = 0; i < num.length(); i++) {
            char c = num.charAt(num.length() - 1 - i);
            if (c < '0' || c > '9') {
                return false;
            }
            // The permutation rows repeat every eight positions, hence i % 8. Example 2363: the
            // digits 3, 6, 3, 2 move check to 3, then 1, then 4, then 0, so the number is valid.
            check = MULTIPLICATION[check][PERMUTATION[i % 8][c - '0']];
        }
        return check == 0;
    }
}
