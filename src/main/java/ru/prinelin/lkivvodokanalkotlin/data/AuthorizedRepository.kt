package ru.prinelin.lkivvodokanalkotlin.data

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * Извлекает строки истории показаний из ответа сервера:
 *
 * - корневой массив объектов показаний;
 * - иначе массив по одному из известных ключей в корневом объекте
 *   (или в первом объекте корневого массива).
 */
private fun parseMeterHistoryLinesLoose(root: JsonElement): List<String> {
    if (root.isJsonArray) {
        val arr = root.asJsonArray
        // The root array is used directly only when every element is an object. A mixed or empty
        // array falls through to the key lookup.
        if (arr.size() > 0 && arr.all { it.isJsonObject }) {
            val fromRootArray = mapJsonObjectsToMeterHistoryLines(arr)
            // If no element yields a line, the first object is still searched for a nested array.
            if (fromRootArray.isNotEmpty()) return fromRootArray
        }
    }
    // When the root is an array, only its first object is inspected. Later objects are ignored.
    val flatRoot: JsonObject? = when {
        root.isJsonObject -> root.asJsonObject
        root.isJsonArray -> {
            val arr = root.asJsonArray
            if (arr.size() > 0 && arr.get(0).isJsonObject) arr.get(0).asJsonObject else null
        }
        else -> null
    }
    val flat = flatRoot ?: return emptyList()
    // Matching ignores case, so "meterValues" is redundant next to "MeterValues". The first
    // matching key in the object's entry order wins, not the first key listed here.
    val meterArray = findJsonArrayByKeysIgnoreCase(
        flat,
        "MeterValues",
        "meterValues",
        "MeterValue",
        "meterValue",
        "MetersValues",
        "Readings",
        "readings",
    ) ?: return emptyList()
    return mapJsonObjectsToMeterHistoryLines(meterArray)
}

private fun mapJsonObjectsToMeterHistoryLines(meterArray: JsonArray): List<String> =
    buildList(meterArray.size()) {
        for (elem in meterArray) {
            if (!elem.isJsonObject) continue
            val obj = elem.asJsonObject
            // A missing or blank field becomes "", so a line can have empty parts.
            val period = firstNonBlankStringByKeysIgnoreCase(obj, "Period", "period", "Date", "date", "Month", "month") ?: ""
            val meterNumber = firstNonBlankStringByKeysIgnoreCase(
                obj,
                "MeterNumber",
                "meterNumber",
                "Number",
                "number",
                "Meter",
                "meter",
                "Id",
                "id",
            ) ?: ""
            val value = firstNonBlankStringByKeysIgnoreCase(
                obj,
                "Value",
                "value",
                "Val",
                "val",
                "Reading",
                "reading",
                "LastValue",
                "lastValue",
            ) ?: ""
            // Entries with no usable field are dropped, so the result can be shorter than the
            // array.
            if (period.isBlank() && meterNumber.isBlank() && value.isBlank()) continue
            add(ApiTextFormats.meterHistoryItem(period, meterNumber, value))
        }
    }

private fun findJsonArrayByKeysIgnoreCase(obj: JsonObject, vararg keys: String): JsonArray? {
    for ((k, v) in obj.entrySet()) {
        // A matching key whose value is not an array does not stop the search
        if (keys.any { it.equals(k, ignoreCase = true) } && v.isJsonArray) {
            return v.asJsonArray
        }
    }
    return null
}

private fun firstNonBlankStringByKeysIgnoreCase(obj: JsonObject, vararg keys: String): String? {
    for ((k, v) in obj.entrySet()) {
        if (keys.any { it.equals(k, ignoreCase = true) }) {
            // Values are trimmed. A blank value or a non-primitive value (an object, an array or
            // null) lets a later matching key supply the text.
            val text = jsonPrimitiveToString(v)?.trim().orEmpty()
            if (text.isNotBlank()) return text
        }
    }
    return null
}

private fun jsonPrimitiveToString(el: JsonElement?): String? {
    // Only primitives convert. JSON null, objects and arrays give null.
    if (el == null || el.isJsonNull || !el.isJsonPrimitive) return null
    val p: JsonPrimitive = el.asJsonPrimitive
    return when {
        p.isString -> p.asString
        p.isNumber -> p.asNumber.toString()
        p.isBoolean -> p.asBoolean.toString()
        else -> p.toString().trim('"')
    }
}
