package ru.prinelin.lkivvodokanalkotlin.ui

import ru.prinelin.lkivvodokanalkotlin.data.network.RegistrationResponseDto
import ru.prinelin.lkivvodokanalkotlin.data.network.UserDto

/**
 * Sign-in and registration form. A non-null user means a signed-in session; errorText and
 * registrationResult use null to mean nothing to show.
 */
data class AuthUiState(
    val login: String = "",
    val password: String = "",
    val phone: String = "",
    val email: String = "",
    val isLoading: Boolean = false,
    val user: UserDto? = null,
    val errorText: String? = null,
    val registrationResult: RegistrationResponseDto? = null,
)
