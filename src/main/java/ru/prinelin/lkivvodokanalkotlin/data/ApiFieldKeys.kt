/*
 * JSON field names that AuthorizedRepository uses as map keys when it builds request bodies with
 * Gson; Gson writes these names exactly as given, so their spelling and case are what the server
 * receives.
 */
package ru.prinelin.lkivvodokanalkotlin.data

/** Имена полей, используемые в запросах и ответах API. */
object ApiFieldKeys {
    const val Login = "Login"
    const val Password = "Password"
    const val Token = "Token"
    const val Message = "Message"
    const val Hash = "Hash"
    const val Account = "Account"
    const val AccountId = "AccountId"
    const val AccountNumber = "AccountNumber"
    /**
     * AccountsNumber carries a list of objects keyed Number, while AccountNumber carries one
     * number as a string.
     */
    const val AccountsNumber = "AccountsNumber"
    const val AccountName = "AccountName"
    const val Contact = "Contact"
    const val Code = "Code"
    const val Value = "Value"
    const val Date = "Date"
    const val SumPay = "SumPay"
    const val MeterNumber = "MeterNumber"
    const val MeterValue = "MeterValue"
    const val OldPassword = "OldPassword"
    const val Number = "Number"
    const val Method = "Method"
    const val Id = "Id"
    const val Start = "Start"
    const val End = "End"
    const val Limit = "Limit"
    const val Offset = "Offset"
    const val Phone = "Phone"
    const val HashUpper = "HASH"
    const val Name = "Name"
    const val UserUpper = "USER"
    const val Meters = "Meters"
}
