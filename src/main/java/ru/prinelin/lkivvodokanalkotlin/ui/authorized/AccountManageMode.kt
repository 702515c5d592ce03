/*
 * Distinguishes adding a new account from editing an existing one.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.authorized

enum class AccountManageMode {
    CREATE, EDIT
}
