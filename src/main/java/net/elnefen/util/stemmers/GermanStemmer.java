/*
 * Reduces an inflected German word to a set of base-form candidates. process lowercases the word,
 * then consults the irregulars table at several points: on the raw word, after stripping one
 * leading prefix, after removing a ge- or zu- start, after turning a personal or past ending into
 * an -en ending, and after cutting other inflection endings. Any table hit returns at once, joined
 * to the stripped prefix; otherwise the prefix and reduced stem are joined. formatResult builds
 * the set, and every step reads and writes the shared instance fields, so one instance stems one
 * word at a time.
 */
package net.elnefen.util.stemmers;

import java.util.HashSet;
import java.util.Set;

public class GermanStemmer implements Stemmer {

    /**
     * Working state for the current call: stem is the word being reduced, prefix the stripped
     * prefix or empty, candidate a scratch lookup key, and wordToStemm the word exactly as passed
     * in.
     */
    private String stem;
    private String prefix;
    private Irregulars irregulars;
    private String candidate;
    private String wordToStemm;

    public GermanStemmer(Irregulars irregulars) {
        this.irregulars = irregulars;
    }

    /**
     * Worked example with no table hits: "verkauften" loses prefix "ver", "kauften" loses "ten"
     * and gains "en" to give "kaufen", and the result is "verkaufen". Any exception is printed and
     * the current prefix and stem are still returned.
     */
    @Override
    public Set<String> process(String word) {
        Set<String> result = null;
        try {
            this.wordToStemm = word;
            this.stem = word.toLowerCase();
            this.prefix = "";

            if (irregulars.containsKey(stem)) {
                stem = irregulars.get(stem);
                return formatResult(false);
            }

            boolean removed = false;

            // Only the first matching prefix in this order is stripped, so longer forms such as
            // "zusammen", "hinter" or "bei" are tested before the shorter "zu", "hin" and "be"
            // they start with.
            if (!removed) {
                removed = removePrefix("zusammen");
            }
            if (!removed) {
                removed = removePrefix("zu");
            }
            if (!removed) {
                removed = removePrefix("zer");
            }
            if (!removed) {
                removed = removePrefix("wider");
            }
            if (!removed) {
                removed = removePrefix("weg");
            }
            if (!removed) {
                removed = removePrefix("vor");
            }
            if (!removed) {
                removed = removePrefix("ver");
            }
            if (!removed) {
                removed = removePrefix("über");
            }
            if (!removed) {
                removed = removePrefix("unter");
            }
            if (!removed) {
                removed = removePrefix("um");
            }
            if (!removed) {
                removed = removePrefix("tot");
            }
            if (!removed) {
                removed = removePrefix("teil");
            }
            if (!removed) {
                removed = removePrefix("nieder");
            }
            if (!removed) {
                removed = removePrefix("mit");
            }
            if (!removed) {
                removed = removePrefix("miss");
            }
            if (!removed) {
                removed = removePrefix("krank");
            }
            if (!removed) {
                removed = removePrefix("hinter");
            }
            if (!removed) {
                removed = removePrefix("hinein");
            }
            if (!removed) {
                removed = removePrefix("hin");
            }
            if (!removed) {
                removed = removePrefix("hervor");
            }
            if (!removed) {
                removed = removePrefix("heraus");
            }
            if (!removed) {
                removed = removePrefix("her");
            }
            if (!removed) {
                removed = removePrefix("heim");
            }
            if (!removed) {
                removed = removePrefix("fest");
            }
            if (!removed) {
                removed = removePrefix("er");
            }
            if (!removed) {
                removed = removePrefix("ent");
            }
            if (!removed) {
                removed = removePrefix("ein");
            }
            if (!removed) {
                removed = removePrefix("durch");
            }
            if (!removed) {
                removed = removePrefix("dar");
            }
            if (!removed) {
                removed = removePrefix("bei");
            }
            if (!removed) {
                removed = removePrefix("be");
            }
            if (!removed) {
                removed = removePrefix("aus");
            }
            if (!removed) {
                removed = removePrefix("auf");
            }
            if (!removed) {
                removed = removePrefix("an");
            }
            if (!removed) {
                removed = removePrefix("ab");
            }

            if (irregulars.containsKey(stem)) {
                stem = prefix + irregulars.get(stem);
                return formatResult(false);
            }

            this.removeGeZu();

            boolean subtracted = false;
            // Only the first matching ending is replaced; words ending "sst" skip the "st" rule,
            // and words ending "iten" or "eten" skip the "ten" rule. For example "spielst" becomes
            // "spiel" and then "spielen".
            subtracted = ReplaceEn("est");
            if (!subtracted && !stem.endsWith("sst")) {
                subtracted = ReplaceEn("st");
            }
            if (!subtracted) {
                subtracted = ReplaceEn("et");
            }
            if (!subtracted && !stem.endsWith("iten") && !stem.endsWith("eten")) {
                subtracted = ReplaceEn("ten");
            }
            if (!subtracted) {
                subtracted = ReplaceEn("ete");
            }
            if (!subtracted) {
                subtracted = ReplaceEn("te");
            }
            if (!subtracted) {
                subtracted = ReplaceEn("t");
            }

            if (irregulars.containsKey(stem)) {
                stem = prefix + irregulars.get(stem);
                return formatResult(false);
            }

            // The reduced form is also looked up as a ge- form, and an -en form as its -t form, so
            // "kaufen" is tried as "gekaufen" and as "kauft".
            candidate = "ge" + stem;

            if (irregulars.containsKey(candidate)) {
                stem = prefix + irregulars.get(candidate);
                return formatResult(false);
            }

            if (stem.endsWith("en")) {
                candidate = stem.substring(0, stem.length() - 2) + "t";
                if (irregulars.containsKey(candidate)) {
                    stem = prefix + irregulars.get(candidate);
                    return formatResult(false);
                }
            }
            // These cuts run only when no ending was replaced above; the longest listed ending
            // whose length threshold is met wins, so "kleineren" (9 letters) misses the longer
            // rules, matches "en" and becomes "kleiner".
            if (!subtracted) {
                if (stem.length() > 9 && (stem.endsWith("testen") ||
                        stem.endsWith("tester") ||
                        stem.endsWith("testem") ||
                        stem.endsWith("testes"))) {
                    stem = stem.substring(0, stem.length() - 6);
                } else if (stem.length() > 8 &&
                        stem.endsWith("teste")) {
                    stem = stem.substring(0, stem.length() - 5);
                } else if (stem.length() > 7 &&
                        (stem.endsWith("sten") ||
                                stem.endsWith("ster") ||
                                stem.endsWith("stem") ||
                                stem.endsWith("ndes") ||
                                stem.endsWith("nden") ||
                                stem.endsWith("ndem") ||
                                stem.endsWith("nder") ||
                                stem.endsWith("stes") ||
                                stem.endsWith("test"))) {
                    stem = stem.substring(0, stem.length() - 4);
                } else if (stem.length() > 6 &&
                        (stem.endsWith("ern") ||
                                stem.endsWith("ste") ||
                                stem.endsWith("nde") ||
                                stem.endsWith("ten"))) {
                    stem = stem.substring(0, stem.length() - 3);
                } else if (stem.length() > 5 &&
                        (stem.endsWith("te") ||
                                stem.endsWith("es") ||
                                stem.endsWith("en") ||
                                stem.endsWith("em") ||
                                stem.endsWith("er"))) {
                    stem = stem.substring(0, stem.length() - 2);
                } else if (stem.length() > 3 &&
                        (stem.endsWith("e") ||
                                stem.endsWith("s"))) {
                    stem = stem.substring(0, stem.length() - 1);
                }
            }
            // With more than three letters left, the first table key that starts with the stem, in
            // the order keys() yields them, supplies the result.
            if (stem.length() > 3) {

                for (String s : irregulars.keys()) {
                    if (s.startsWith(stem)) {
                        stem = prefix + irregulars.get(s);
                        return formatResult(false);
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Fallback when no lookup matched, also reached after an exception.
        stem = (prefix + stem);
        result = formatResult(true);
        return result;
    }

    /**
     * With remove true and candidate not the same String object as stem, the set gets stem plus
     * candidate: the spelling with "ss" as "ß", replaced by the value of the first table key
     * containing stem when that spelling exceeds three letters. Table hits pass false and get just
     * the stem; both paths add the original word's "ß" spelling.
     */
    public Set<String> formatResult(boolean remove) {
        candidate = stem.replace("ss", "ß");
        Set<String> resultSet = null;

        if ((stem != candidate) && remove) {

            if (candidate.length() > 3) {

                for (String key : irregulars.keys()) {
                    if (key.contains(stem)) {
                        candidate = irregulars.get(key);
                        break;
                    }
                }
            }
            resultSet = new HashSet<String>();
            resultSet.add(stem);
            resultSet.add(candidate);
            addOriginal(resultSet);
            return resultSet;
        }

        resultSet = new HashSet<String>();
        resultSet.add(stem);
        addOriginal(resultSet);
        return resultSet;
    }

    /**
     * Adds the caller's word with "ss" written as "ß" only if that changes it; case is kept, since
     * wordToStemm is never lowercased.
     */
    private void addOriginal(Set<String> result) {
        String wordConverted = wordToStemm.replace("ss", "ß");
        if (!wordConverted.equals(wordToStemm)) {
            result.add(wordConverted);
        }
    }

    /**
     * Strips a leading "ge" from words over four letters ending in "t" or "en", e.g. "gekauft" to
     * "kauft", then likewise a leading "zu" before "en"; forms of "gehen" are exempt, as they
     * would lose their own "ge".
     */
    private void removeGeZu() {
        if (stem.equals("gehen") || stem.equals("geht") || stem.equals("gehst")) {
            return;
        }
        if ((stem.startsWith("ge") &&
                (stem.endsWith("t") || stem.endsWith("en"))) && stem.length() > 4) {
            stem = stem.substring(2);
        }
        if ((stem.startsWith("zu") &&
                (stem.endsWith("en"))) && stem.length() > 4) {
            stem = stem.substring(2);
        }
    }

    /**
     * Strips tPrefix only if the word ends in "t", "en" or "te" and at least three letters remain
     * after it; the prefix is kept for rebuilding the result.
     */
    private boolean removePrefix(String tPrefix) {
        if ((stem.startsWith(tPrefix) &&
                (stem.endsWith("t") || stem.endsWith("en") ||
                        stem.endsWith("te") || stem.endsWith("test"))) && stem.length() > tPrefix.length() + 2) {
            stem = stem.substring(tPrefix.length());
            this.prefix = tPrefix;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replaces suffix with an infinitive ending: "en" normally and after "ier" or "iel", but only
     * "n" after other "el" or "er" endings, e.g. "wandert" to "wandern". Returns whether suffix
     * was found.
     */
    private boolean ReplaceEn(String suffix) {
        if (stem.endsWith(suffix)) {
            stem = stem.substring(0, stem.length() - suffix.length());

            if ((stem.endsWith("ier") || stem.endsWith("iel"))) {
                stem += "en";
            } else if (stem.endsWith("el") || stem.endsWith("er")) {
                stem += "n";
            } else {
                stem += "en";
            }
            return true;
        } else {
            return false;
        }
    }
}
