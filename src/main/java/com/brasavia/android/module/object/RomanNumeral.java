/*
 * Holds an int from 1 to 3999 and converts it both ways with one greedy table that runs from the
 * largest value to the smallest, subtractive pairs included. The string constructor parses
 * greedily, then rejects any input whose canonical spelling differs, so only standard numerals are
 * accepted.
 */
package com.brasavia.android.module.object;

/**
 * A Roman numeral from 1 to 3999.
 */
public class RomanNumeral {

    /**
     * VALUES and LETTERS are parallel arrays. Their order matters, because greedy matching must
     * try CM before D and D before C.
     */
    private static final int[] VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] LETTERS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

    private final int num;

    public RomanNumeral(int arabic) {
        if (arabic < 1 || arabic > 3999)
            throw new NumberFormatException("Value of RomanNumeral must be between 1 and 3999.");
        num = arabic;
    }

    public RomanNumeral(String roman) {
        String s = roman == null ? "" : roman.trim().toUpperCase();
        int value = 0;
        int i = 0;
        for (int k = 0; k < VALUES.length && i < s.length(); k++) {
            // Example "XLIV": XL adds 40 and IV adds 4, giving 44 with i at 4.
            while (s.startsWith(LETTERS[k], i)) {
                value += VALUES[k];
                i += LETTERS[k].length();
            }
        }
        // The round-trip check rejects non-canonical input: "IIII" parses to 4 but prints as IV.
        // Leftover characters, as in "ABC", leave i short of the length.
        if (s.isEmpty() || i != s.length() || value < 1 || value > 3999 || !new RomanNumeral(value).toString().equals(s))
            throw new NumberFormatException("Illegal Roman numeral: " + roman);
        num = value;
    }

    public int toInt() {
        return num;
    }

    @Override
    public String toString() {
        StringBuilder roman = new StringBuilder();
        int n = num;
        for (int k = 0; k < VALUES.length; k++) {
            // Example 14: X leaves 4, then IV leaves 0, giving XIV.
            while (n >= VALUES[k]) {
                roman.append(LETTERS[k]);
                n -= VALUES[k];
            }
        }
        return roman.toString();
    }
}
