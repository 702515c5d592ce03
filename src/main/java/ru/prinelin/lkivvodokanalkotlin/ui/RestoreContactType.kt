package ru.prinelin.lkivvodokanalkotlin.ui

/**
 * Channel the password restore code is requested for: a phone number or an e-mail address.
 */
enum class RestoreContactType {
    /**
     * RestorePasswordUiState starts on PHONE unless told otherwise.
     */
    PHONE, EMAIL
}
