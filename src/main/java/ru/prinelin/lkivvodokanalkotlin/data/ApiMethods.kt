/*
 * Method names for the server API; each AuthorizedRepository call passes one to
 * ApiClient.createQuery and then posts its JSON body through the same ApiClient.service.call.
 */
package ru.prinelin.lkivvodokanalkotlin.data

/** Имена методов API. */
object ApiMethods {
    const val Register = "Register"
    const val SendVerifyCode = "SendVerifyCode"
    const val AuthPass = "AuthPass"
    const val GetAccounts = "GetAccounts"
    /**
     * Serves both getMetersByAccount and getMetersByAccounts; the single-account variant sends a
     * one-element list.
     */
    const val GetMetersByAccounts = "GetMetersByAccounts"
    const val SetAccountValue = "SetAccountValue"
    const val GetPaymentPurposes = "GetPaymentPurposes"
    const val AccountPay = "AccountPay"
    /**
     * Sent by ipuAcceptance and ipuVerification respectively; the method names go out exactly as
     * spelled here.
     */
    const val IpyAcceptance = "IpyAcceptance"
    const val IpyVerification = "IpyVerification"
    const val DeleteAccount = "DeleteAccount"
    const val GetAccountInfo = "GetAccountInfo"
    const val UpdateAccountInfo = "UpdateAccountInfo"
    const val ChangePassword = "ChangePassword"
    const val RestorePassword = "RestorePassword"
    const val GetContacts = "GetContacts"
    const val GetInstruction = "GetInstruction"
    const val AddAccount = "AddAccount"
    const val GetCntMessage = "GetCntMessage"
    const val GetListMessage = "GetListMessage"
    const val ReadMessage = "ReadMessage"
    const val CurrentHistoryValue = "CurrentHistoryValue"
    const val CurrentHistoryPayment = "CurrentHistoryPayment"
    const val Receipts = "Receipts"
    const val SetAccountValueNoAuth = "SetAccountValueNoAuth"
    const val AccountPayNoAuth = "AccountPayNoAuth"
}
