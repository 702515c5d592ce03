/*
 * Fixed Russian texts shown to the user: AuthorizedRepository throws the failure texts as
 * exception messages and returns the success texts when a reply carries no message of its own.
 */
package ru.prinelin.lkivvodokanalkotlin.data

/** Сообщения для пользователя при сбоях API и успешных ответах. */
object ApiErrorMessages {
    const val AuthFailed = "Не удалось выполнить вход"
    const val ServerMessageNotReturned = "Сервер не вернул сообщение"
    const val InstructionPathNotReceived = "Путь инструкции не получен"
    const val PaymentLinkNotReceived = "Не получена ссылка оплаты"
    const val ServerPaymentLinkNotReturned = "Сервер не вернул ссылку оплаты"
    /**
     * Used when a call that needs data gets a null result.
     */
    const val EmptyServerResponse = "Пустой ответ сервера"
    const val FailedSendReadings = "Не удалось отправить показания"
    const val PasswordChangedSuccess = "Пароль успешно изменен"
    const val FailedAddPersonalAccount = "Не удалось добавить лицевой счет"
    const val FailedPay = "Не удалось выполнить оплату"
    const val ApplicationSentSuccess = "Заявление отправлено"
    const val ChangesSaved = "Изменения сохранены"
}
