/*
 * Table tests for the phone helpers applyRuPhoneMask, normalizeRuPhoneForApi and
 * unmaskPhoneForLoginText. check runs each input through the function and puts the input into the
 * failure message, so a bad row is easy to find.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.components

import org.junit.Assert.assertEquals
import org.junit.Test

/** Маска телефона и приведение номера к виду API и входа. */
class PhoneMaskTest {
    private fun check(expected: Map<String, String>, f: (String) -> String) =
        expected.forEach { (input, output) -> assertEquals("для \"$input\"", output, f(input)) }

    /**
     * A leading 8 or 7 counts as the country code. "8" alone gives just "+7", and "8916123" drops
     * the 8 to become "+7 (916) 123". Digits beyond the ten national ones are cut off.
     */
    @Test
    fun maskGrowsWithTheDigitsAndDropsTheCountryPrefix() = check(
        mapOf(
            "" to "",
            "abc" to "",
            "8" to "+7",
            "+7" to "+7",
            "9" to "+7 (9",
            "916" to "+7 (916)",
            "9161" to "+7 (916) 1",
            "8916123" to "+7 (916) 123",
            "9161234" to "+7 (916) 123-4",
            "916123456" to "+7 (916) 123-45-6",
            "89161234567" to "+7 (916) 123-45-67",
            "9161234567" to "+7 (916) 123-45-67",
            // повторная маска даёт то же, лишние цифры отбрасываются
            "+7 (916) 123-45-67" to "+7 (916) 123-45-67",
            "+7 (916) 123-45-678" to "+7 (916) 123-45-67",
        ),
        ::applyRuPhoneMask,
    )

    /**
     * Ten digits gain a leading 7, and a leading 8 becomes 7. Longer input keeps its first eleven
     * digits, so "123456789012" gives "12345678901", while "791612345678" gives "79161234567".
     */
    @Test
    fun apiNumberHasElevenDigitsStartingWithSeven() = check(
        mapOf(
            "" to "",
            "+7 (916) 123-45-67" to "79161234567",
            "9161234567" to "79161234567",
            "8 916 123-45-67" to "79161234567",
            "891612345678" to "79161234567",
            "791612345678" to "79161234567",
            "123456789012" to "12345678901",
            // неполный номер уходит как есть
            "+7 (916) 12" to "791612",
        ),
        ::normalizeRuPhoneForApi,
    )

    /**
     * Only +7 is rewritten, as a leading 8. Other country codes just lose the plus sign and
     * punctuation, and e-mail logins pass through trimmed.
     */
    @Test
    fun loginTextDropsOnlyMaskPunctuation() = check(
        mapOf(
            "+7 (916) 123-45-67" to "89161234567",
            "+380 (50) 123-45-67" to "380501234567",
            "8 (916) 123" to "8916123",
            "ivanov@example.com" to "ivanov@example.com",
            " ivanov@example.com " to "ivanov@example.com",
        ),
        ::unmaskPhoneForLoginText,
    )
}
