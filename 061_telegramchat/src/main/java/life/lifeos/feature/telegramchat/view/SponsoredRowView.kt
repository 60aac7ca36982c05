/*
 * Renders a sponsored message as a chat bubble with an outline button beneath it, leaving
 * impression and click tracking to the caller's callbacks. The URI handler comes from the
 * composition, the view callback runs from an effect keyed on the ad id, and the optional footer
 * text is built by sponsorLine.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag

import life.lifeos.core.contracts.TelegramSponsoredMessage
import life.lifeos.core.designsystem.Bubble
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.bubbleMaxWidth
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * One sponsored row: a bubble with the sponsored/recommended label, title,
 * text and sponsor line, followed by an open button. The view is reported
 * once per ad id; the button reports the click and opens the ad's URL.
 */
@Composable
internal fun SponsoredRowView(
    ad: TelegramSponsoredMessage,
    onViewed: (TelegramSponsoredMessage) -> Unit,
    onClick: (TelegramSponsoredMessage) -> Unit,
) {
    val uriHandler = LocalUriHandler.current
    // Because the effect is keyed on ad.id, recomposing with the same id does not report again,
    // even when other fields or the onViewed lambda change; only a new id, or the row leaving and
    // re-entering composition, relaunches it.
    LaunchedEffect(ad.id) { onViewed(ad) }
    Column(
        modifier = Modifier
            .padding(end = Spacing.step6)
            .widthIn(max = bubbleMaxWidth())
            .testTag("telegram-sponsored"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        horizontalAlignment = Alignment.Start,
    ) {
        Bubble(
            own = false,
            modifier = Modifier.fillMaxWidth(),
        ) {
            LifeOSText(
                text = text(
                    if (ad.recommended) {
                        StringKeys.telegramSponsoredRecommended
                    } else {
                        StringKeys.telegramSponsoredLabel
                    },
                ),
                style = TextStyle.LabelL,
                color = Palette.ink,
                maxLines = 1,
            )
            LifeOSText(
                text = ad.title,
                style = TextStyle.LabelXl,
                color = Palette.ink,
            )
            LifeOSText(
                text = ad.text,
                style = TextStyle.Body,
                color = Palette.ink,
            )
            // The footer row is drawn only when sponsorLine yields text, so an ad without usable
            // sponsor details shows no empty line.
            sponsorLine(ad)?.let {
                LifeOSText(
                    text = it,
                    style = TextStyle.Label,
                    color = Palette.inkMuted,
                )
            }
        }
        // The click is reported to onClick before the URL is handed to the URI handler, so it is
        // recorded even if opening the link fails.
        LifeOSButton(
            title = ad.button,
            onClick = {
                onClick(ad)
                uriHandler.openUri(ad.url)
            },
            kind = ButtonKind.Outline,
            size = ButtonSize.Compact,
            enabled = true,
            testId = "telegram-sponsored-open",
        )
    }
}

/**
 * Drops null and blank parts before joining them. For example, ("A", "  ") gives "A", ("A", "B")
 * gives "A · B", and (null, null) joins to "" and becomes null.
 */
internal fun sponsorLine(ad: TelegramSponsoredMessage): String? =
    listOfNotNull(ad.sponsorInfo, ad.additionalInfo)
        .filter { it.isNotBlank() }
        .joinToString(" · ")
        .ifEmpty { null }
