package ru.prinelin.lkivvodokanalkotlin.ui

/**
 * Chooses which part of the account screen opens first: the summary, sending readings or payment.
 */
enum class AccountScreenEntry {
    /**
     * The account screen keeps this in rememberSaveable, so it survives recreation.
     */
    MAIN, READINGS, PAYMENT
}
