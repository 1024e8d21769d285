package com.miravik.app.data.game

/**
 * Pure helpers for 3-digit Pana / Triple Pana validation.
 *
 * Digits are ordered 1, 2, …, 9, 0 (0 ranks last).
 *
 * Single pana  : 3 distinct digits in that order
 * Double pana  : 2 same + 1 different digit, sorted by rank
 * Triple pana  : "AAA" — 10 numbers
 */
object PanaNumbers {

    private val ORDER = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 0)

    // ── Single Pana: 3 distinct digits, picked in ORDER sequence ─────────────
    val SINGLE: Set<String> = LinkedHashSet<String>().apply {
        // Strictly increasing indices give C(10,3) = 120 entries, each already in rank order, so 0
        // only appears last, e.g. "890".
        for (i in ORDER.indices) for (j in i + 1 until ORDER.size) for (k in j + 1 until ORDER.size) {
            add("${ORDER[i]}${ORDER[j]}${ORDER[k]}")
        }
    }

    // ── Triple Pana: 111 222 … 999, 000 → 10 values ──────────────────────────
    val TRIPLE: Set<String> = ORDER.map { "$it$it$it" }.toCollection(LinkedHashSet())

    // ── Double Pana: canonical form that is accepted ──────────────────────────
    // Canonical = the digits sorted by rank (1 first, 0 last), so "011" → "110".
    val DOUBLE: Set<String> = LinkedHashSet<String>().apply {
        // AAB: pair = A, odd digit = B, A ≠ B. Canonical = digits sorted by rank.
        for (pair in ORDER) {
            for (odd in ORDER) {
                if (pair == odd) continue
                // Build the 3-digit string then sort by rank to get canonical.
                val chars = listOf(pair, pair, odd).sortedBy { rank(it) }
                // Each unordered pair yields one string, so 10×9 = 90 distinct entries.
                add(chars.joinToString(""))
            }
        }
    }

    /**
     * "AAB" spellings (A≠B) that are not already in [DOUBLE].
     */
    val DOUBLE_NON_CANONICAL: Set<String> = LinkedHashSet<String>().apply {
        for (pair in ORDER) {
            for (odd in ORDER) {
                if (pair == odd) continue
                val spelling = "$pair$pair$odd"
                // Skips spellings already canonical, which happens when A ranks before B, e.g.
                // "112"; "110" is also canonical because 0 ranks last. Kept: "221", "001".
                if (spelling !in DOUBLE) add(spelling)
            }
        }
    }

    // Accepted Double Pana inputs: canonical forms plus the non-canonical "AAB" spellings.
    val DOUBLE_ACCEPTED: Set<String> = LinkedHashSet<String>(DOUBLE).apply {
        // Union of 90 canonical and 45 non-canonical spellings gives 135 accepted strings.
        addAll(DOUBLE_NON_CANONICAL)
    }

    // Sort position of a digit: 1..9 first, 0 last.
    internal fun rank(digit: Int): Int = if (digit == 0) 9 else digit - 1

    /**
     * Turn any 3-digit string into its canonical pana form (digits sorted by rank, 0 last).
     * Returns null if input is not exactly 3 digits.
     */
    fun canonicalise(input: String): String? {
        // Length counts UTF-16 chars, so a 3-digit string is required before digit conversion.
        if (input.length != 3) return null
        if (!input.all { it in '0'..'9' }) return null
        val digits = input.map { it - '0' }
        return digits.sortedBy { rank(it) }.joinToString("")
    }
}
