/*
 * Private named TypeToken capturing List<PaymentPurposeDto>, the type getPaymentPurposes decodes
 * into.
 */
package ru.prinelin.lkivvodokanalkotlin.data

import com.google.gson.reflect.TypeToken

import ru.prinelin.lkivvodokanalkotlin.data.network.PaymentPurposeDto

private class AuthorizedRepositoryGetPaymentPurposesTypeToken : TypeToken<List<PaymentPurposeDto>>()
