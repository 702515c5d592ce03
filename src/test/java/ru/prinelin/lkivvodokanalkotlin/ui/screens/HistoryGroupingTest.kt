/*
 * Checks how paymentHistoryEntries and meterHistoryEntries turn raw history lines into header and
 * row entries for a lazy list. A header appears whenever the date differs from the previous line's
 * date. A date that comes back later therefore gets a second header, as 10.11.2026 does here.
 * Every entry has a key, and both tests require all keys to be distinct.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.screens

import org.junit.Assert.assertEquals
import org.junit.Test

/** Строки историй платежей и показаний под заголовками дат и периодов (шторка экрана счёта). */
class HistoryGroupingTest {
    @Test
    fun paymentsGroupUnderConsecutiveDates() {
        val entries = paymentHistoryEntries(
            listOf("10.11.2026: 100.00", "10.11.2026: 50.00", "12.10.2026: 70.00", "10.11.2026: 5.00", "без даты"),
        )
        // Rows are numbered 0 to 4 by input line. Headers are numbered by their position in the
        // output list, which gives 0, 3, 5 and 7. A line without a parsable date goes under an
        // empty header.
        assertEquals(
            listOf(
                PaymentUiEntry.Header("10.11.2026", 0), PaymentUiEntry.Row("100.00", 0), PaymentUiEntry.Row("50.00", 1),
                PaymentUiEntry.Header("12.10.2026", 3), PaymentUiEntry.Row("70.00", 2),
                PaymentUiEntry.Header("10.11.2026", 5), PaymentUiEntry.Row("5.00", 3),
                PaymentUiEntry.Header("", 7), PaymentUiEntry.Row("без даты", 4),
            ),
            entries,
        )
        // The lazy list needs distinct keys.
        assertEquals(entries.size, entries.map { it.key }.toSet().size)
    }

    @Test
    fun readingsKeepTheChosenMeterAndUnparsedLines() {
        val lines = listOf(
            "20.11.2026 | 012345678 | 345",
            "20.11.2026 | 087654321 | 128",
            "20.11.2026 | 012345678 | 346",
            "нет данных",
            "21.10.2026 | 012345678 | 338",
        )
        // Choosing meter 012345678 drops the 087654321 line but keeps the unparsed line as Raw.
        // Rows and Raw keep their input-line index (0, 2, 3, 4), and the Raw line does not start a
        // new header.
        val chosen = meterHistoryEntries(lines, "012345678")
        assertEquals(
            listOf(
                MeterUiEntry.Header("20.11.2026", 0),
                MeterUiEntry.Row("012345678", "345", 0),
                MeterUiEntry.Row("012345678", "346", 2),
                MeterUiEntry.Raw("нет данных", 3),
                MeterUiEntry.Header("21.10.2026", 4),
                MeterUiEntry.Row("012345678", "338", 4),
            ),
            chosen,
        )
        assertEquals(chosen.size, chosen.map { it.key }.toSet().size)
        // No meter chosen: every line stays.
        assertEquals(
            listOf("mh-0", "mr-0", "mr-1", "mr-2", "mx-3", "mh-5", "mr-4"),
            meterHistoryEntries(lines, "").map { it.key },
        )
    }
}
