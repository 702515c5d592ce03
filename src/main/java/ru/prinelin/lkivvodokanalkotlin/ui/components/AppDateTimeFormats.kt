package ru.prinelin.lkivvodokanalkotlin.ui.components

import java.time.LocalDate
import java.time.format.DateTimeFormatter

object AppDateTimeFormats {
    private const val DatePattern = "dd.MM.yyyy"
    private const val ServerDatePattern = "yyyy-MM-dd"
    private const val TimePattern = "HH:mm"

    /**
     * A new visit defaults to 10:00 on the day after the chosen date.
     */
    const val VisitDefaultHour = 10
    const val VisitDefaultMinute = 0
    const val VisitDateOffsetDays = 1L

    val date: DateTimeFormatter = DateTimeFormatter.ofPattern(DatePattern)
    val time: DateTimeFormatter = DateTimeFormatter.ofPattern(TimePattern)
    /**
     * Formatter for dates sent to the server (ISO style); date is the display form, such as
     * 05.03.2024.
     */
    val serverDate: DateTimeFormatter = DateTimeFormatter.ofPattern(ServerDatePattern)

    // A server date (yyyy-MM-dd, possibly with a time) is shown as dd.MM.yyyy; other text as it came.
    fun formatDate(input: String): String {
        return runCatching { LocalDate.parse(input.take(10), serverDate).format(date) }.getOrDefault(input)
    }

}
