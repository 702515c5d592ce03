/*
 * Calls the server's no-authorization methods and turns each response envelope into a Kotlin
 * Result. Each method builds a query from an ApiMethods entry and sends a body through
 * ApiClient.service.call. Request bodies are JSON made by the shared Gson. A non-blank errorText
 * or a missing result becomes an IllegalStateException, and runCatching turns it into a failed
 * Result. The result string is then parsed with the same Gson into the method's DTO.
 */
package ru.prinelin.lkivvodokanalkotlin.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import retrofit2.HttpException
import ru.prinelin.lkivvodokanalkotlin.data.network.ApiClient
import ru.prinelin.lkivvodokanalkotlin.data.network.ContactsResponseDto
import ru.prinelin.lkivvodokanalkotlin.data.network.MessageResponseDto
import ru.prinelin.lkivvodokanalkotlin.data.network.PaymentPurposeDto
import ru.prinelin.lkivvodokanalkotlin.data.network.PaymentResponseDto

/**
 * The same Gson instance both encodes request maps and decodes response strings, so one
 * replacement changes both directions.
 */
class GuestRepository(private val gson: Gson = Gson()) {

    suspend fun sendIndicationsNoAuth(
        fullName: String,
        phoneNumber: String,
        meterNumber: String,
        meterValue: String,
    ): Result<String> = runCatching {
        val envelope = ApiClient.service.call(
            query = ApiClient.createQuery(ApiMethods.SetAccountValueNoAuth),
            body = ApiClient.body(
                gson.toJson(
                    mapOf(
                        ApiFieldKeys.Name to fullName,
                        ApiFieldKeys.Phone to phoneNumber,
                        ApiFieldKeys.MeterNumber to meterNumber,
                        ApiFieldKeys.MeterValue to meterValue,
                    ),
                ),
            ),
        )
        // The error text is checked before the result, so the server's error message wins even
        // when a result is also present.
        if (!envelope.errorText.isNullOrBlank()) {
            throw IllegalStateException(envelope.errorText)
        }
        val json = envelope.result ?: throw IllegalStateException(ApiErrorMessages.EmptyServerResponse)
        val dto = gson.fromJson(json, MessageResponseDto::class.java)
        // The success value is the DTO's message field, and a null message still fails the Result.
        dto.message ?: throw IllegalStateException(ApiErrorMessages.ServerMessageNotReturned)
    }

    suspend fun accountPayNoAuth(
        accountNumber: String,
        paymentSum: String,
        paymentPurposeCode: String,
    ): Result<String> = runCatching {
        // Only this method maps HttpException. It tries ApiClient.parseHttpErrorText first, then
        // the exception's own message, and falls back to ApiErrorMessages.FailedPay when both are
        // blank. In the other methods an HttpException reaches runCatching unchanged.
        try {
            val envelope = ApiClient.service.call(
                query = ApiClient.createQuery(ApiMethods.AccountPayNoAuth),
                body = ApiClient.body(
                    gson.toJson(
                        mapOf(
                            ApiFieldKeys.AccountNumber to accountNumber,
                            ApiFieldKeys.SumPay to paymentSum,
                            ApiFieldKeys.Code to paymentPurposeCode,
                        ),
                    ),
                ),
            )
            if (!envelope.errorText.isNullOrBlank()) {
                throw IllegalStateException(envelope.errorText)
            }
            val json = envelope.result ?: throw IllegalStateException(ApiErrorMessages.EmptyServerResponse)
            val dto = gson.fromJson(json, PaymentResponseDto::class.java)
            // The payment link is the success value, and a missing link fails the Result.
            dto.link ?: throw IllegalStateException(ApiErrorMessages.ServerPaymentLinkNotReturned)
        } catch (e: HttpException) {
            throw IllegalStateException(
                (ApiClient.parseHttpErrorText(e) ?: e.message().orEmpty())
                    .ifBlank { ApiErrorMessages.FailedPay },
            )
        }
    }

    suspend fun getPaymentPurposes(): Result<List<PaymentPurposeDto>> = runCatching {
        val envelope = ApiClient.service.call(
            query = ApiClient.createQuery(ApiMethods.GetPaymentPurposes),
            body = ApiClient.emptyBody(),
        )
        if (!envelope.errorText.isNullOrBlank()) {
            throw IllegalStateException(envelope.errorText)
        }
        val json = envelope.result
        // The TypeToken keeps the List element type, so Gson builds PaymentPurposeDto items.
        val type = object : TypeToken<List<PaymentPurposeDto>>() {}.type
        // Unlike the other methods, a missing result or a null parse gives an empty list here, not
        // a failure.
        if (json == null) emptyList() else gson.fromJson<List<PaymentPurposeDto>>(json, type) ?: emptyList()
    }

    suspend fun getContacts(): Result<ContactsResponseDto> = runCatching {
        val envelope = ApiClient.service.call(
            query = ApiClient.createQuery(ApiMethods.GetContacts),
            body = ApiClient.emptyBody(),
        )
        if (!envelope.errorText.isNullOrBlank()) {
            throw IllegalStateException(envelope.errorText)
        }
        val json = envelope.result ?: throw IllegalStateException(ApiErrorMessages.EmptyServerResponse)
        gson.fromJson(json, ContactsResponseDto::class.java)
    }
}
