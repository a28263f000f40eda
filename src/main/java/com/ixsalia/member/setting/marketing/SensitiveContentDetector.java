/*
 * Scans free text for the first piece of content that should be flagged, and reports its kind with
 * a start/end range in the caller's original text. detect runs the checks in a fixed order and
 * stops at the first hit. The first three are phone-like numbers, long digit runs and the WeChat
 * pattern, all on a normalized copy. Then come characters outside an allowed set, and then
 * traditional or GB2312-unencodable ideographs, both on the raw text. The normalized copy carries
 * per-character offset arrays, so regex hits found after NFKC folding and lowercasing can be
 * reported against the unmodified input. Each call builds its own buffers and encoder.
 */
package com.ixsalia.member.setting.marketing;

import androidx.annotation.Nullable;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SensitiveContentDetector {

    /**
     * Matches an 11-digit mobile number that starts with 1 and a second digit from 3 to 9,
     * optionally preceded by +86 or 0086, with spaces or hyphens allowed between any digits. The
     * lookbehind and lookahead stop it matching inside a longer digit run. So "138 0013 8000"
     * matches, but a 12-digit run does not and falls through to DIGITS_PATTERN.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile(
            "(?<![0-9])(?:(?:\\+86|0086)[ \\-]*)?1[3-9](?:[ \\-]*[0-9]){9}(?![ \\-]*[0-9])");
    /**
     * Any run of seven or more contiguous ASCII digits, which detect also reports as PHONE; unlike
     * PHONE_PATTERN, a space or hyphen breaks the run.
     */
    private static final Pattern DIGITS_PATTERN = Pattern.compile("[0-9]{7,}");
    /**
     * Matches two specific CJK characters, or the letters w-e-i-x-i-n, with any whitespace,
     * underscores or hyphens between them; since it runs on folded lowercase text, fullwidth or
     * mixed-case forms such as "Wei Xin" also match.
     */
    private static final Pattern WECHAT_PATTERN = Pattern.compile(
            "\u5fae[\\s_-]*\u4fe1|w[\\s_-]*e[\\s_-]*i[\\s_-]*x[\\s_-]*i[\\s_-]*n",
            Pattern.CASE_INSENSITIVE);

    // 常用繁体字
    private static final String TRADITIONAL_CHARS =
            "\u842c\u8207\u919c\u5c08\u696d\u53e2\u6771\u7d72\u4e1f\u5169\u56b4\u55aa\u500b\u8c50\u81e8\u70ba\u9e97\u8209\u9ebc\u7fa9\u70cf\u6a02\u55ac\u7fd2\u9109\u66f8\u8cb7\u4e82\u722d\u65bc\u8667\u96f2\u4e9e\u7522\u89aa\u5104\u50c5\u50d5\u5f9e\u4f96\u5009\u5100\u5011\u50f9\u773e\u512a\u5925\u6703\u5098\u5049\u50b3\u50b7\u502b\u507d\u9ad4\u9918\u50ad\u50be\u511f\u5132\u5152\u514c\u9ee8\u862d\u95dc\u8208\u990a\u7378\u5167\u518a\u5beb\u8ecd\u8fb2\u99ae\u6c96\u6c7a\u6cc1\u51cd\u6de8\u6e96\u6dbc\u6e1b\u5e7e\u9cf3\u51f1\u64ca\u5283\u5289\u5247\u525b\u5275\u522a\u5225\u528d\u525d\u5287\u52f8\u8fa6\u52d9\u52d5\u52f5\u52c1\u52de\u52e2\u52f3\u5340\u91ab\u83ef\u5354\u55ae\u8ce3\u76e7\u885b\u537b\u5ef3\u66c6\u53b2\u58d3\u53ad\u5ec1\u5ec2\u5ec8\u5eda\u5ee0\u5ee2\u5ee3\u6b78\u7576\u9304\u5fb9\u5f91\u5f9e\u5fa9\u61b6\u61f7\u614b\u6158\u615a\u6163\u6176\u616e\u6182\u61a4\u61ab\u611b\u9a5a\u61fc\u6230\u6232\u6236\u64b2\u57f7\u64f4\u6383\u63da\u64fe\u64ab\u62cb\u6436\u8b77\u5831\u64d4\u64ec\u650f\u6514\u64f0\u64c7\u64cb\u64e0\u63ee\u6488\u640d\u63db\u64da\u6372\u652c\u6557\u6558\u6575\u6578\u6582\u6583\u65b7\u7121\u820a\u6642\u66e0\u66c9\u66ab\u8853\u6a38\u6a5f\u6bba\u96dc\u6b0a\u689d\u4f86\u694a\u5091\u6975\u69cb\u69cd\u6953\u6ac3\u6aa2\u6a13\u6a19\u6a23\u6a39\u6a4b\u6a94\u5922\u68d7\u68df\u6b04\u6b50\u6b61\u6b72\u6b77\u6b98\u6bbc\u6bc0\u7562\u6c08\u6c23\u532f\u6f22\u6e6f\u6e9d\u6c92\u6dea\u6ec4\u6eec\u6dda\u6fa4\u6f54\u7051\u6fc1\u6e2c\u6fdf\u6e3e\u6fc3\u6fe4\u5857\u6e67\u6f64\u6f32\u6f80\u6df5\u6dfa\u6f01\u6ef2\u6e26\u6eab\u7063\u6fd5\u6f70\u6ffa\u6efe\u6eff\u6ffe\u6feb\u6ff1\u7058\u701f\u703e\u7210\u71e6\u720d\u7149\u7159\u7169\u71d2\u71ed\u71b1\u7246\u727d\u72a7\u72c0\u7368\u72f9\u7345\u734e\u74b0\u73fe\u746a\u74bd\u74ca\u7522\u96fb\u756b\u66a2\u7642\u7627\u7621\u760b\u7662\u7626\u76ba\u76dc\u76de\u76e1\u76e3\u76e4\u775c\u779e\u77da\u7926\u78bc\u78da\u78ba\u7919\u79ae\u798d\u79a6\u96e2\u7a2e\u7a4d\u7a31\u7a40\u7a69\u7aa9\u7ac4\u7af6\u7b46\u7c60\u7bc9\u7be9\u7c3d\u7c21\u7c4c\u7c43\u985e\u7ce7\u7cfe\u7d00\u7d04\u7d05\u7d0b\u7d0d\u7d10\u7d14\u7d17\u7d19\u7d1a\u7d1b\u7d21\u7dca\u7d30\u7d39\u7d42\u7d44\u7d50\u7d55\u7d5e\u7d61\u7d62\u7d66\u7d68\u7d71\u7d72\u7d79\u7d81\u7e7c\u7e3e\u7dd2\u7e8c\u7da0\u7dad\u7dbf\u7def\u7e23\u7e2b\u7e2e\u7e31\u7e3d\u7e54\u7e9c\u7f70\u7f77\u7f85\u8056\u805e\u806f\u8070\u8072\u8085\u8178\u819a\u814e\u816b\u8139\u8105\u81bd\u52dd\u81a0\u8108\u81c9\u81d8\u81df\u81fa\u8266\u8259\u8271\u8277\u85dd\u7bc0\u85a6\u8569\u838a\u8396\u84ee\u7372\u840a\u8449\u8466\u8525\u84bc\u84cb\u8523\u85cd\u8606\u8607\u860a\u860b\u865f\u87f2\u8836\u883b\u885d\u88dd\u8932\u896f\u898b\u89c0\u898f\u8993\u8996\u89bd\u89ba\u89f8\u8a02\u8a08\u8a0a\u8a0e\u8b93\u8a13\u8b70\u8a18\u8b1b\u8af1\u8a2a\u8a2d\u8a31\u8b6f\u8a34\u8a3a\u8a5e\u8a55\u8a62\u8a66\u8a69\u8aa0\u8a71\u8aa4\u8a98\u8aa8\u8aaa\u8aa6\u8acb\u8af8\u8afe\u8b80\u8ab2\u8ab0\u8abf\u8ad2\u8ad6\u8b00\u8b02\u8b19\u8b1d\u8b20\u8b39\u8b49\u8b58\u8b5c\u8ca1\u8cac\u8ce2\u6557\u8cec\u8ca8\u8cea\u8ca9\u8caa\u8ca7\u8cab\u8cb4\u8cb8\u8cbb\u8cbc\u8cbf\u8cc0\u8cc4\u8cc7\u8cca\u8cd3\u8cdc\u8cde\u8ce0\u8ce3\u8ce6\u8cf4\u8d08\u8d0a\u8d95\u8d99\u8da8\u8e8d\u8e10\u8e64\u8ec0\u8eca\u8ecb\u8ecc\u8ecd\u8ed2\u8edf\u8f49\u8f2a\u8f2f\u8f38\u8f44\u8f15\u8f09\u8f03\u8f14\u8f1b\u8f29\u8f1d\u8f3b\u8f4d\u8f4e\u8fad\u8faf\u8fb2\u908a\u907c\u9054\u9077\u904e\u9081\u904b\u9084\u9019\u9032\u9060\u9055\u9023\u9072\u9069\u9078\u907a\u90f5\u9112\u9130\u912d\u9127\u919e\u91ac\u91c0\u91cb\u91dd\u91d8\u920d\u9214\u9418\u92fc\u9470\u9264\u9215\u9234\u9223\u9435\u9298\u9280\u9285\u92b3\u92d2\u92c5\u92ea\u92c1\u92b7\u9396\u9328\u934b\u9375\u9326\u932f\u9336\u937e\u93ae\u93e1\u93df\u93fd\u9577\u9580\u9583\u9589\u554f\u95d6\u958f\u9592\u9593\u9598\u95a3\u95a5\u95a8\u95a9\u95b1\u968a\u967d\u9670\u9663\u968e\u969b\u9678\u9673\u96aa\u96a8\u96b1\u96b8\u96e3\u96de\u9727\u975c\u97cb\u97d3\u9801\u9802\u9803\u9805\u9806\u9808\u9811\u9867\u9813\u9812\u980c\u9810\u9818\u9817\u9838\u983b\u9846\u984c\u984d\u984f\u9858\u985b\u98a8\u98b1\u98c4\u98db\u98ef\u98f2\u98fc\u98fd\u98fe\u9903\u9905\u990a\u990c\u9913\u9928\u9945\u9952\u99ac\u99ad\u99b1\u99b3\u9a45\u99c1\u99d0\u99dd\u99db\u99d5\u9a5b\u99ed\u9a57\u9a0e\u9a19\u9a30\u9a55\u9a5f\u9b5a\u9b6f\u9bae\u9bc9\u9be8\u9ce5\u9cf4\u9d28\u9d09\u9d3f\u9d5d\u9d6c\u9df9\u9ea5\u9ec3\u9ede\u9f4a\u9f52\u9f61\u9f8d\u9f9c\u767c\u5f8c\u88e1\u88cf\u96bb\u9b25\u9aee\u8cfc\u54e1\u958b\u7db2\u7e6b\u570b\u5b78\u8655\u5be6\u5bf6\u61c9\u8a72\u5c0d\u5c07\u4e26\u5834\u807d\u5712\u5e2b\u7dda\u7d93\u71df\u5e33\u5f35\u9031";

    /**
     * Returns null for null or empty text and for text that passes every check. Only the first
     * check that fires is reported: text holding both a phone number and an emoji reports PHONE
     * only. The range given is the earliest hit of that check, not the earliest problem in the
     * text.
     */
    @Nullable
    public static SensitiveMatch detect(@Nullable CharSequence text) {
        if (text == null || text.length() == 0) {
            return null;
        }

        // Normalizing once lets all three regex checks share the same folded text and offset maps.
        String source = text.toString();
        NormalizedText normalizedText = normalize(source);
        SensitiveMatch normalizedMatch = findMatch(normalizedText, PHONE_PATTERN, SensitiveType.PHONE);
        if (normalizedMatch != null) {
            return normalizedMatch;
        }
        normalizedMatch = findMatch(normalizedText, DIGITS_PATTERN, SensitiveType.PHONE);
        if (normalizedMatch != null) {
            return normalizedMatch;
        }
        normalizedMatch = findMatch(normalizedText, WECHAT_PATTERN, SensitiveType.WECHAT);
        if (normalizedMatch != null) {
            return normalizedMatch;
        }

        // Runs on the raw source, so a fullwidth digit such as U+FF11, which folds to '1' for the
        // regexes above, is here neither ASCII nor listed punctuation and is flagged as
        // SPECIAL_CHARACTER.
        SensitiveMatch specialCharacterMatch = findSpecialCharacter(source);
        if (specialCharacterMatch != null) {
            return specialCharacterMatch;
        }
        // Only reached when every code point is allowed, so this scan sees just ASCII letters and
        // digits, listed punctuation, space, CR, LF and CJK ideographs.
        return findTraditionalOrRare(source);
    }

    /**
     * Kind of finding; PHONE covers both the mobile-number pattern and bare long digit runs.
     */
    public enum SensitiveType {
        PHONE,
        WECHAT,
        SPECIAL_CHARACTER,
        TRADITIONAL_OR_RARE
    }

    /**
     * Flags the first CJK ideograph that is either in TRADITIONAL_CHARS or cannot be encoded in
     * GB2312, and returns its UTF-16 range, which is two units wide for a supplementary ideograph.
     * If the runtime lacks GB2312, only the list is checked. Non-CJK code points are skipped.
     */
    private static SensitiveMatch findTraditionalOrRare(String source) {
        // A new encoder per call, so the encoder's internal state is never shared between calls.
        CharsetEncoder encoder = Charset.isSupported("GB2312")
                ? Charset.forName("GB2312").newEncoder()
                : null;
        for (int i = 0; i < source.length(); ) {
            // Stepping by charCount keeps surrogate pairs together, so a supplementary code point
            // is tested as one unit.
            int codePoint = source.codePointAt(i);
            int next = i + Character.charCount(codePoint);
            if (isCjkChar(codePoint)) {
                String character = new String(Character.toChars(codePoint));
                // indexOf(int) searches by code point, while canEncode needs the character as a
                // string.
                if (TRADITIONAL_CHARS.indexOf(codePoint) >= 0
                        || encoder != null && !encoder.canEncode(character)) {
                    return new SensitiveMatch(SensitiveType.TRADITIONAL_OR_RARE, i, next);
                }
            }
            i = next;
        }
        return null;
    }

    /**
     * Builds the folded text one code point at a time, applying NFKC and then Locale.US
     * lowercasing. For every resulting char it records the source range [start, end) of the code
     * point that produced it. One code point can yield several chars; U+FB01 becomes "fi", and
     * both entries map to the same range. Folding each code point alone keeps this mapping exact,
     * but nothing composes across neighbouring code points. Locale.US avoids locale-specific case
     * rules.
     */
    private static NormalizedText normalize(String source) {
        StringBuilder normalized = new StringBuilder(source.length());
        // Initial capacity is twice the source length plus one; both arrays are doubled below if
        // expansions exceed it.
        int[] starts = new int[source.length() * 2 + 1];
        int[] ends = new int[source.length() * 2 + 1];
        int normalizedLength = 0;
        for (int offset = 0; offset < source.length(); ) {
            int codePoint = source.codePointAt(offset);
            int next = offset + Character.charCount(codePoint);
            String part = Normalizer.normalize(source.substring(offset, next), Normalizer.Form.NFKC)
                    .toLowerCase(Locale.US);
            for (int index = 0; index < part.length(); index++) {
                normalized.append(part.charAt(index));
                // Both arrays grow together when full, so index normalizedLength is always
                // writable.
                if (normalizedLength == starts.length) {
                    int[] newStarts = new int[starts.length * 2];
                    int[] newEnds = new int[ends.length * 2];
                    System.arraycopy(starts, 0, newStarts, 0, starts.length);
                    System.arraycopy(ends, 0, newEnds, 0, ends.length);
                    starts = newStarts;
                    ends = newEnds;
                }
                starts[normalizedLength] = offset;
                ends[normalizedLength] = next;
                normalizedLength++;
            }
            offset = next;
        }
        // Trimmed to the exact length, so each array index matches a char index of the normalized
        // text.
        int[] trimmedStarts = new int[normalizedLength];
        int[] trimmedEnds = new int[normalizedLength];
        System.arraycopy(starts, 0, trimmedStarts, 0, normalizedLength);
        System.arraycopy(ends, 0, trimmedEnds, 0, normalizedLength);
        return new NormalizedText(normalized.toString(), trimmedStarts, trimmedEnds);
    }

    /**
     * Maps a regex hit back to source offsets. The start comes from the first matched char, and
     * the end is the exclusive source end of the last matched char's code point. If the hit ends
     * on one char of a code point that expanded to two, the range still covers that whole code
     * point. None of the patterns can match empty text, so end() - 1 is never below start().
     */
    @Nullable
    private static SensitiveMatch findMatch(NormalizedText normalizedText, Pattern pattern, SensitiveType type) {
        Matcher matcher = pattern.matcher(normalizedText.text);
        if (matcher.find()) {
            return new SensitiveMatch(type,
                    normalizedText.startOffsets[matcher.start()],
                    normalizedText.endOffsets[matcher.end() - 1]);
        }
        return null;
    }

    /**
     * Returns the first code point outside the allowed set as SPECIAL_CHARACTER; the range is two
     * units wide for a surrogate pair such as most emoji.
     */
    @Nullable
    private static SensitiveMatch findSpecialCharacter(String source) {
        for (int i = 0; i < source.length(); ) {
            int codePoint = source.codePointAt(i);
            int next = i + Character.charCount(codePoint);
            if (!isAllowedChar(codePoint)) {
                return new SensitiveMatch(SensitiveType.SPECIAL_CHARACTER, i, next);
            }
            i = next;
        }
        return null;
    }

    /**
     * Allows space, LF, CR, ASCII letters and digits, CJK ideographs and a fixed list of fullwidth
     * and ASCII punctuation; tabs and other whitespace are rejected.
     */
    private static boolean isAllowedChar(int codePoint) {
        if (codePoint == ' ' || codePoint == '\n' || codePoint == '\r') {
            return true;
        }
        if (codePoint >= '0' && codePoint <= '9' || codePoint >= 'a' && codePoint <= 'z' || codePoint >= 'A' && codePoint <= 'Z') {
            return true;
        }
        if (isCjkChar(codePoint)) {
            return true;
        }
        // The <= 0xffff check keeps the (char) cast from truncating a supplementary code point;
        // 0x1FF0C, for example, would otherwise become 0xFF0C, a listed fullwidth comma, and pass.
        return codePoint <= 0xffff && "\uff0c\u3002\uff01\uff1f\uff1a\uff1b\u3001\u201c\u201d\u2018\u2019\uff08\uff09\u300a\u300b\u3010\u3011\u3001,.!? :;\"'()[]-\u2026"
                .indexOf((char) codePoint) >= 0;
    }

    /**
     * Covers CJK Extension A, the Unified Ideographs block, the Compatibility Ideographs block and
     * the supplementary ideographic range through the Compatibility Supplement.
     */
    private static boolean isCjkChar(int codePoint) {
        return codePoint >= 0x3400 && codePoint <= 0x4DBF
                || codePoint >= 0x4E00 && codePoint <= 0x9FFF
                || codePoint >= 0xF900 && codePoint <= 0xFAFF
                || codePoint >= 0x20000 && codePoint <= 0x2FA1F;
    }

    /**
     * Result of detect: the kind plus a [start, end) range in UTF-16 units of the original text.
     * The private constructor means only the detector creates these.
     */
    public static final class SensitiveMatch {
        private final SensitiveType type;
        private final int start;
        private final int end;

        private SensitiveMatch(SensitiveType type, int start, int end) {
            this.type = type;
            this.start = start;
            this.end = end;
        }

        public SensitiveType getType() {
            return type;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }
    }

    /**
     * Folded text plus two parallel arrays, one entry per char, giving the source start and
     * exclusive end of the code point that produced that char.
     */
    private static final class NormalizedText {
        private final String text;
        private final int[] startOffsets;
        private final int[] endOffsets;

        private NormalizedText(String text, int[] startOffsets, int[] endOffsets) {
            this.text = text;
            this.startOffsets = startOffsets;
            this.endOffsets = endOffsets;
        }
    }
}
