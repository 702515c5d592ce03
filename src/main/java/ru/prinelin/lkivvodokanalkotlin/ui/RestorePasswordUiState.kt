package ru.prinelin.lkivvodokanalkotlin.ui

/**
 * Password restore form; it starts on the phone channel with no code sent. errorText, infoText and
 * passwordChangedMessage use null to mean nothing to show.
 */
data class RestorePasswordUiState(
    val contactType: RestoreContactType = RestoreContactType.PHONE,
    val contact: String = "",
    val verificationCode: String = "",
    val newPassword: String = "",
    val confirmPassword: String = "",
    val codeSent: Boolean = false,
    val isLoading: Boolean = false,
    val errorText: String? = null,
    val infoText: String? = null,
    val passwordChangedMessage: String? = null,
)
