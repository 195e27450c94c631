/*
 * Romanizes Devanagari in two passes over parallel lists: tokens holds the Latin text of each
 * piece and kinds holds its category. The left-to-right scan looks each character up in the four
 * static tables, which are filled once in the static block and only read afterwards. It also uses
 * isVowel and isConsonant, which come from RomanizedPhonemes, to sort the letters. The
 * right-to-left pass then marks some inherent vowels DROPPED through isSilent. Finally every token
 * not marked DROPPED is joined in order.
 */
package com.velrivia.s10.user;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes Devanagari text in Latin letters, the way names are usually typed, so that a search
 * typed in Latin letters can match a Hindi name. For example "रामपुर" gives "rampur" and "प्रकाश"
 * gives "prakash". Long and short vowels get the same letter, and characters that are not
 * Devanagari are kept as they are.
 */
public class Transliterator extends RomanizedPhonemes {

    /**
     * A virama after a consonant removes its inherent vowel, and a nukta changes the consonant
     * before it. Neither one ever adds text of its own.
     */
    private static final char VIRAMA = '\u094D';
    private static final char NUKTA = '\u093C';

    // Kinds of the tokens convert builds
    private static final int CONSONANT = 0;
    private static final int VOWEL = 1;
    private static final int INHERENT = 2;
    private static final int MARK = 3;
    private static final int OTHER = 4;
    /**
     * Only the second pass sets DROPPED, and only on INHERENT tokens. isSounded treats it like a
     * missing vowel.
     */
    private static final int DROPPED = 5;

    /**
     * Consonants and independent vowels.
     */
    private static final Map<Character, String> LETTERS = new HashMap<>();
    /**
     * Consonants whose sound a following nukta changes enough to be typed differently. With any
     * other consonant the nukta is dropped.
     */
    private static final Map<Character, String> NUKTA_LETTERS = new HashMap<>();
    /**
     * Dependent vowel signs, which replace a consonant's inherent "a".
     */
    private static final Map<Character, String> VOWEL_SIGNS = new HashMap<>();
    /**
     * Anusvara, chandrabindu and visarga, which follow the vowel.
     */
    private static final Map<Character, String> MARKS = new HashMap<>();

    static {
        // Several pairs share one Latin form: long and short vowels, and retroflex and dental
        // stops (ट and त both give "t"). The output cannot tell them apart.
        String[][] letters = {
                {"अ", "a"}, {"आ", "a"}, {"इ", "i"}, {"ई", "i"}, {"उ", "u"}, {"ऊ", "u"},
                {"ऋ", "ri"}, {"ऌ", "lri"}, {"ए", "e"}, {"ऐ", "ai"}, {"ऑ", "o"}, {"ओ", "o"},
                {"औ", "au"}, {"ॐ", "om"},
                {"क", "k"}, {"ख", "kh"}, {"ग", "g"}, {"घ", "gh"}, {"ङ", "ng"},
                {"च", "ch"}, {"छ", "chh"}, {"ज", "j"}, {"झ", "jh"}, {"ञ", "ny"},
                {"ट", "t"}, {"ठ", "th"}, {"ड", "d"}, {"ढ", "dh"}, {"ण", "n"},
                {"त", "t"}, {"थ", "th"}, {"द", "d"}, {"ध", "dh"}, {"न", "n"},
                {"प", "p"}, {"फ", "ph"}, {"ब", "b"}, {"भ", "bh"}, {"म", "m"},
                {"य", "y"}, {"र", "r"}, {"ल", "l"}, {"ळ", "ll"}, {"व", "v"},
                {"श", "sh"}, {"ष", "sh"}, {"स", "s"}, {"ह", "h"}
        };
        for (String[] pair : letters) {
            // Only charAt(0) of each key is used, so every entry in these tables must be a single
            // UTF-16 character.
            LETTERS.put(pair[0].charAt(0), pair[1]);
        }
        String[][] signs = {
                {"ा", "a"}, {"ि", "i"}, {"ी", "i"}, {"ु", "u"}, {"ू", "u"}, {"ृ", "ri"},
                {"े", "e"}, {"ै", "ai"}, {"ॉ", "o"}, {"ो", "o"}, {"ौ", "au"}
        };
        for (String[] pair : signs) {
            VOWEL_SIGNS.put(pair[0].charAt(0), pair[1]);
        }
        // In NFD these letters appear as the base consonant followed by NUKTA, so they are keyed
        // by the base letter.
        NUKTA_LETTERS.put('ज', "z");
        NUKTA_LETTERS.put('ड', "r");
        NUKTA_LETTERS.put('ढ', "r");
        NUKTA_LETTERS.put('फ', "f");
        MARKS.put('ं', "n");
        MARKS.put('ँ', "n");
        MARKS.put('ः', "h");
    }

    /**
     * Each consonant takes the vowel sign after it, none after a virama, and otherwise the
     * inherent "a", which is then left out where Hindi does not pronounce it (see isSilent). A
     * null text gives "".
     */
    public String convert(String text) {
        if (text == null) {
            return "";
        }
        // Letters such as "ज़" are written either as one character or as the letter and a nukta;
        // NFD turns both into the second form.
        text = Normalizer.normalize(text, Normalizer.Form.NFD);
        List<String> tokens = new ArrayList<>();
        List<Integer> kinds = new ArrayList<>();
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            String letter = LETTERS.get(c);
            if (letter != null) {
                tokens.add(letter);
                // Every branch adds to tokens and to kinds together, so index p always refers to
                // the same piece in both lists. A letter that is neither vowel nor consonant keeps
                // the token added above, with kind OTHER.
                if (isVowel(letter)) {
                    kinds.add(VOWEL);
                } else if (isConsonant(letter)) {
                    kinds.add(CONSONANT);
                    // A nukta changes how the letter sounds, not its vowel
                    if (i + 1 < length && text.charAt(i + 1) == NUKTA) {
                        String withNukta = NUKTA_LETTERS.get(c);
                        if (withNukta != null) {
                            tokens.set(tokens.size() - 1, withNukta);
                        }
                        i++;
                    }
                    // 0 marks the end of the text. It is neither a vowel sign nor VIRAMA, so a
                    // final consonant gets its inherent "a", which the second pass may drop.
                    char next = i + 1 < length ? text.charAt(i + 1) : 0;
                    String sign = VOWEL_SIGNS.get(next);
                    // A virama joins this consonant straight to the next one. For example, "प्र"
                    // gives p, r, a with kinds CONSONANT, CONSONANT, INHERENT.
                    if (next == VIRAMA) {
                        i++;
                    } else if (sign != null) {
                        tokens.add(sign);
                        kinds.add(VOWEL);
                        i++;
                    } else {
                        tokens.add("a");
                        kinds.add(INHERENT);
                    }
                } else {
                    kinds.add(OTHER);
                }
                continue;
            }
            // This reaches vowel signs that do not follow a consonant, and marks. A mark after a
            // consonant comes here on the next step, after the inherent "a": "रं" gives "ran".
            String sign = VOWEL_SIGNS.get(c);
            if (sign == null) {
                sign = MARKS.get(c);
            }
            if (sign != null) {
                tokens.add(sign);
                kinds.add(MARKS.containsKey(c) ? MARK : VOWEL);
            } else if (c != VIRAMA && c != NUKTA) {
                tokens.add(String.valueOf(c));
                kinds.add(OTHER);
            }
        }

        // Right to left, so each decision sees whether the vowel after the next consonant stays
        for (int p = tokens.size() - 1; p >= 0; p--) {
            if (kinds.get(p) == INHERENT && isSilent(kinds, p)) {
                kinds.set(p, DROPPED);
            }
        }
        StringBuilder result = new StringBuilder();
        for (int p = 0; p < tokens.size(); p++) {
            if (kinds.get(p) != DROPPED) {
                result.append(tokens.get(p));
            }
        }
        return result.toString();
    }

    /**
     * p is the inherent "a" of the consonant at p - 1. It is silent at the end of a word, and
     * between a vowel and a consonant that keeps a vowel after it: "kamala" is said "kamla".
     */
    private static boolean isSilent(List<Integer> kinds, int p) {
        int size = kinds.size();
        // The end of the text counts like OTHER, so a word-final inherent "a" is always silent.
        int next = p + 1 < size ? kinds.get(p + 1) : OTHER;
        if (next == OTHER) {
            return true;
        }
        boolean vowelBefore = p >= 2 && isSounded(kinds.get(p - 2));
        boolean consonantWithVowelAfter = next == CONSONANT && p + 2 < size && isSounded(kinds.get(p + 2));
        return vowelBefore && consonantWithVowelAfter;
    }

    /**
     * MARK, CONSONANT, OTHER and DROPPED all count as unsounded.
     */
    private static boolean isSounded(int kind) {
        return kind == VOWEL || kind == INHERENT;
    }
}
