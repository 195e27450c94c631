/*
 * Classifies a romanized phoneme token by exact, case-sensitive string matching. isConsonant
 * accepts a fixed set of Latin letter clusters, the digit "3", uppercase "K" and several Greek
 * letters, and isVowel accepts spellings such as "aa", "ri" and "om". Both return false for any
 * string not listed, including an empty one.
 */
package com.velrivia.s10.user;

public class RomanizedPhonemes {
    /**
     * Case matters: "K" is accepted but "KH" is not. A null argument throws NullPointerException,
     * because equals is called on it.
     */
    protected static boolean isConsonant(String str) {
        return str.equals("k") || str.equals("kh") || str.equals("g") || str.equals("gh") || str.equals("ng") || str.equals("ch") || str.equals("chh") || str.equals("j") || str.equals("jh") || str.equals("ny") || str.equals("t") || str.equals("th") || str.equals("d") || str.equals("dh") || str.equals("n") || str.equals("nn") || str.equals("p") || str.equals("ph") || str.equals("b") || str.equals("bh") || str.equals("m") || str.equals("y") || str.equals("r") || str.equals("rr") || str.equals("l") || str.equals("ll") || str.equals("lll") || str.equals("v") || str.equals("sh") || str.equals("ss") || str.equals("s") || str.equals("h") || str.equals("3") || str.equals("z") || str.equals("v") || str.equals("Ω") || str.equals("κ") || str.equals("K") || str.equals("γ") || str.equals("ζ") || str.equals("φ") || str.equals("δ") || str.equals("Δ") || str.equals("τ") || str.equals("θ") || str.equals("σ");
    }

    /**
     * No token appears in both this list and the consonant list, so a caller can test the two in
     * either order.
     */
    protected static boolean isVowel(String str) {
        return str.equals("a") || str.equals("aa") || str.equals("i") || str.equals("ee") || str.equals("u") || str.equals("oo") || str.equals("ri") || str.equals("lri") || str.equals("e") || str.equals("ai") || str.equals("o") || str.equals("au") || str.equals("om");
    }
}
