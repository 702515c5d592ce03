/*
 * Holds the fixed addresses of the consent and policy PDFs, both as direct links and already
 * wrapped in the Google Docs Viewer embed address. It also turns any link into a viewer link when
 * that link is an http(s) PDF.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.legal

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

object LegalUrls {
    const val CONSENT_PDF = "https://water-utility.example/soglasie.pdf"
    const val POLICY_PDF = "https://water-utility.example/politika.pdf"

    const val CONSENT_PDF_VIEWER =
        "https://docs.google.com/gview?embedded=1&url=https://water-utility.example/soglasie.pdf"
    const val POLICY_PDF_VIEWER =
        "https://docs.google.com/gview?embedded=1&url=https://water-utility.example/politika.pdf"

    /**
     * Для http(s)-ссылок на PDF возвращает адрес Google Docs Viewer,
     * иначе — исходную ссылку без пробелов по краям.
     */
    fun urlForExternalDocumentView(rawUrl: String): String {
        val url = rawUrl.trim()
        val lower = url.lowercase()
        val isHttp = lower.startsWith("http://") || lower.startsWith("https://")
        // The query is cut off before the extension check, so "a.pdf?v=2" counts as a PDF, while
        // "a.pdf#p=1" does not.
        val isPdf = lower.substringBefore('?').endsWith(".pdf")
        // The whole link is URL-encoded so that its own "?" and "&" are not read as parameters of
        // the viewer address.
        return if (isHttp && isPdf) {
            "https://docs.google.com/gview?embedded=1&url=" +
                URLEncoder.encode(url, StandardCharsets.UTF_8.toString())
        } else {
            url
        }
    }
}
