/*
 * Converts phone input between three forms: the masked display form, the 11-digit API form
 * starting with 7, and the login form starting with 8. Each function reads only its argument.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.components

private const val RU_COUNTRY_CODE = '7'

/**
 * Маска для поля ввода телефона.
 */
fun applyRuPhoneMask(input: String): String {
    val digits = input.filter(Char::isDigit)
    if (digits.isEmpty()) return ""

    val rawNational = when {
        // A leading 7 or 8 is treated as a prefix and dropped, and at most ten national digits
        // remain. For example, "89161234567" becomes "9161234567" and is shown as "+7 (916)
        // 123-45-67".
        digits.first() == RU_COUNTRY_CODE -> digits.drop(1)
        digits.first() == '8' -> digits.drop(1)
        else -> digits
    }.take(10)
    // Input that holds only the prefix digit, such as "8", yields just "+7".
    if (rawNational.isEmpty()) return "+7"

    return buildString {
        append("+7")
        if (rawNational.isNotEmpty()) append(" (")
        append(rawNational.take(3))
        if (rawNational.length >= 3) append(")")
        if (rawNational.length > 3) {
            append(" ")
            append(rawNational.substring(3, minOf(6, rawNational.length)))
        }
        if (rawNational.length > 6) {
            append("-")
            append(rawNational.substring(6, minOf(8, rawNational.length)))
        }
        if (rawNational.length > 8) {
            append("-")
            append(rawNational.substring(8, minOf(10, rawNational.length)))
        }
    }
}

/**
 * Нормализация маскированного номера в формат API `7XXXXXXXXXX`.
 */
fun normalizeRuPhoneForApi(input: String): String {
    val digits = input.filter(Char::isDigit)
    if (digits.isEmpty()) return ""
    return when {
        // Ten digits are treated as a national number, so "9161234567" becomes "79161234567".
        // Fewer than ten digits fall through unchanged.
        digits.length == 10 -> "7$digits"
        digits.length >= 11 && digits.first() == '8' -> "7${digits.drop(1).take(10)}"
        digits.length >= 11 && digits.first() == RU_COUNTRY_CODE -> digits.take(11)
        digits.length > 11 -> digits.take(11)
        else -> digits
    }
}

/**
 * Приводит значение из поля ввода номера к строке для входа
 * в формате `8XXXXXXXXXX`.
 */
fun unmaskPhoneForLoginText(input: String): String {
    val plain = input.filterNot { ch ->
        ch == ' ' || ch == '(' || ch == ')' || ch == '-'
    }
    return when {
        // Only spaces, parentheses and hyphens are stripped, so "+7 (916) 123-45-67" becomes
        // "89161234567", while any other character stays.
        plain.startsWith("+7") -> "8" + plain.removePrefix("+7")
        plain.startsWith("+") -> plain.removePrefix("+")
        else -> plain
    }
}
