/*
 * Keeps one fixed, unique lowercase string per app screen in a single object, so other code can
 * refer to screens by name instead of repeating literals.
 */
package ru.prinelin.lkivvodokanalkotlin.ui

/**
 * Because these are const vals, each one is a compile-time constant and can be used in when
 * branches and annotations.
 */
object Screens {
    const val Welcome = "welcome"
    const val SignIn = "signin"
    const val Registration = "registration"
    const val RestorePassword = "restore_password"
    const val MainGuest = "main_guest"
    const val MainAuthorized = "main_authorized"
    const val GuestPayments = "guest_payments"
    const val GuestContacts = "guest_contacts"
    const val GuestIndications = "guest_indications"
    const val AuthorizedAccount = "authorized_account"
    const val AuthorizedAccountManage = "authorized_account_manage"
    const val AuthorizedProfile = "authorized_profile"
    const val AuthorizedMore = "authorized_more"
    const val AppFeatures = "app_features"
    const val AuthorizedChangePassword = "authorized_change_password"
    const val AuthorizedIpuApplication = "authorized_ipu_application"
    const val AuthorizedMessages = "authorized_messages"
    const val AuthorizedMessageDetails = "authorized_message_details"
}
