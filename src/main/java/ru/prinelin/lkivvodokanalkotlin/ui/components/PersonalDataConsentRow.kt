/*
 * Builds the personal-data consent captions as annotated strings whose link spans open a document
 * address when tapped. The sign-in notice takes all its text from string resources and points to
 * two fixed documents. The registration row gets its prefix, link label and address from the
 * caller. That row keeps no state of its own: the checkbox shows the passed checked value and only
 * reports taps through onCheckedChange, so the caller must store the new value for the box to
 * change.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.prinelin.lkivvodokanalkotlin.R

/** Подпись согласия на экране входа со ссылками на политику и согласие. */
@Composable
fun SignInLegalNotice(
    modifier: Modifier = Modifier,
) {
    // The action label is passed as a format argument to the prefix resource, so the caption names
    // the same button text the screen shows.
    val signIn = stringResource(R.string.sign_in_action)
    val linkPolicy = stringResource(R.string.pd_link_policy_title_genitive)
    val linkConsent = stringResource(R.string.pd_link_consent_title)
    val text = buildAnnotatedString {
        // Trimming trailing whitespace and then appending one space keeps exactly one space before
        // the link, however the resource ends.
        append(stringResource(R.string.sign_in_legal_prefix, signIn).trimEnd())
        append(" ")
        // With no link listener set, tapping a LinkAnnotation.Url span makes Text open the address
        // through the platform URI handler.
        withLink(
            LinkAnnotation.Url(
                "https://docs.google.com/gview?embedded=1&url=https://utility.example/politika.pdf",
                TextLinkStyles(
                    SpanStyle(
                        color = AppUiColors.ScienceBlue,
                        textDecoration = TextDecoration.Underline,
                        fontSize = 15.sp,
                    ),
                ),
            ),
        ) {
            append(linkPolicy)
        }
        append(" ")
        // This is trimmed on both sides because the spaces around it are appended explicitly.
        append(stringResource(R.string.sign_in_legal_between).trim())
        append(" ")
        withLink(
            LinkAnnotation.Url(
                "https://docs.google.com/gview?embedded=1&url=https://utility.example/soglasie.pdf",
                TextLinkStyles(
                    SpanStyle(
                        color = AppUiColors.ScienceBlue,
                        textDecoration = TextDecoration.Underline,
                        fontSize = 15.sp,
                    ),
                ),
            ),
        ) {
            append(linkConsent)
        }
    }
    // Link spans use the same 15.sp size as this base style, so links do not change the 20.sp line
    // spacing.
    Text(
        text = text,
        modifier = modifier.fillMaxWidth().padding(horizontal = 2.dp),
        style = MaterialTheme.typography.bodyMedium.copy(
            color = AppUiColors.Biscay,
            fontSize = 15.sp,
            lineHeight = 20.sp,
        ),
    )
}

/** Согласие на ПД при регистрации: чекбокс и текст со звёздочкой и ссылкой. */
@Composable
fun RegistrationLegalCheckboxRow(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    textPrefix: String,
    linkText: String,
    linkUrl: String,
    modifier: Modifier = Modifier,
) {
    val annotated = buildAnnotatedString {
        withStyle(
            SpanStyle(
                color = AppUiColors.Geraldine,
                fontSize = 15.sp,
            ),
        ) {
            // The asterisk and its space get their own colour span, which closes before the prefix
            // so the rest keeps the base colour.
            append("* ")
        }
        append(textPrefix.trimEnd())
        append(" ")
        withLink(
            LinkAnnotation.Url(
                linkUrl,
                TextLinkStyles(
                    SpanStyle(
                        color = AppUiColors.ScienceBlue,
                        textDecoration = TextDecoration.Underline,
                        fontSize = 15.sp,
                    ),
                ),
            ),
        ) {
            append(linkText)
        }
    }
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
    ) {
        // The checkbox and the text are both top-aligned and each has its own top padding, so
        // changing either offset moves the box relative to the first line of text.
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.padding(top = 10.dp),
            colors = CheckboxDefaults.colors(
                checkedColor = AppUiColors.ScienceBlue,
                uncheckedColor = AppUiColors.Gray,
            ),
        )
        // Weight 1f gives the text all the width left after the checkbox, so long captions wrap
        // instead of pushing the box aside.
        Text(
            text = annotated,
            modifier = Modifier
                .weight(1f)
                .padding(top = 12.dp, end = 4.dp),
            style = MaterialTheme.typography.bodyMedium.copy(
                color = AppUiColors.Biscay,
                fontSize = 15.sp,
                lineHeight = 20.sp,
            ),
        )
    }
}
