/*
 * Maps a precomposed Hangul syllable to its initial consonant by arithmetic on its code point, and
 * tells whether a character is one of those consonant letters.
 */
package com.cysanix.card.alarm.util;

/**
 * Initial consonants (choseong) of Hangul syllables, as Hangul compatibility jamo, the letters the
 * world clock index shows.
 */
public class KoreanChar {
	private static final char FIRST_SYLLABLE = '\uAC00'; // 가
	private static final char LAST_SYLLABLE = '\uD7A3'; // 힣
	/**
	 * So each initial consonant owns a run of 588 consecutive syllables.
	 */
	private static final int SYLLABLES_PER_CHOSEONG = 21 * 28; // medial vowels x final consonants

	/** The 19 initial consonants in syllable order: ㄱ ㄲ ㄴ ㄷ ㄸ ㄹ ㅁ ㅂ ㅃ ㅅ ㅆ ㅇ ㅈ ㅉ ㅊ ㅋ ㅌ ㅍ ㅎ. */
	private static final char[] COMPAT_CHOSEONG = { '\u3131', '\u3132', '\u3134', '\u3137', '\u3138', '\u3139', '\u3141',
			'\u3142', '\u3143', '\u3145', '\u3146', '\u3147', '\u3148', '\u3149', '\u314A', '\u314B', '\u314C', '\u314D', '\u314E' };

	/**
	 * The initial consonant of a Hangul syllable, e.g. '서' gives 'ㅅ'; any other character is
	 * returned as it is.
	 */
	public static char getCompatChoseong(char value) {
		if (value < FIRST_SYLLABLE || value > LAST_SYLLABLE) {
			return value;
		}
		// E.g. '서' is U+C11C: 0xC11C - 0xAC00 = 5404, and 5404 / 588 = 9, which is 'ㅅ'. The last
		// syllable gives 11171 / 588 = 18, the last index, so the index never leaves the array.
		return COMPAT_CHOSEONG[(value - FIRST_SYLLABLE) / SYLLABLES_PER_CHOSEONG];
	}

	public static boolean isCompatChoseong(char value) {
		for (char choseong : COMPAT_CHOSEONG) {
			if (choseong == value) {
				return true;
			}
		}
		return false;
	}
}
