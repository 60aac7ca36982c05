/*
 * Renders three kinds of Telegram message attachments (a location, a shared contact and a poll) as
 * stateless Compose cards built from design-system components. Each card depends only on its
 * parameter. Coordinates, map links and vote shares come from MediaFormat. Localized labels come
 * from the text lookup by StringKeys. Test tags on each card and button let UI tests locate them.
 */
package life.lifeos.feature.telegramchat.media

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag

import life.lifeos.core.contracts.TelegramContactCard
import life.lifeos.core.contracts.TelegramLocation
import life.lifeos.core.contracts.TelegramPoll
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * A location card: title, optional address and coordinates, a note for a
 * live location, and a button that opens the map link.
 */
@Composable
fun LocationCard(location: TelegramLocation) {
    // The URI handler is read here, in composable scope, because the button's onClick lambda is
    // not composable and cannot read a CompositionLocal.
    val links = LocalUriHandler.current
    Column(
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        modifier = Modifier.width(Metrics.bubbleMaxWidth).testTag("telegram-media-location"),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        ) {
            LifeOSIcon(IconName.LOCATION, tint = Palette.accent)
            Column {
                // A missing title falls back to a generic label, chosen by the live flag, so the
                // first line is never empty.
                LifeOSText(location.title ?: text(if (location.live) StringKeys.telegramChatMediaLiveLocation else StringKeys.telegramMediaLocation), TextStyle.Label, maxLines = 1)
                // A null address drops the line entirely rather than leaving a blank row; long
                // addresses are cut at two lines.
                location.address?.let { LifeOSText(it, TextStyle.Caption, color = Palette.inkSecondary, maxLines = 2) }
                LifeOSText(MediaFormat.coordinates(location), TextStyle.Caption, color = Palette.inkMuted)
            }
        }
        // The live-location note appears only for live locations; static ones show coordinates and
        // the map button alone.
        if (location.live) {
            LifeOSText(text(StringKeys.nativeTelegramChatLiveLocationNote), TextStyle.Caption, color = Palette.inkMuted, modifier = Modifier.testTag("telegram-location-live-note"))
        }
        // The map link is built inside onClick, so it is computed only when the button is tapped,
        // not on each recomposition.
        LifeOSButton(
            title = text(StringKeys.telegramChatMediaOpenMap),
            testId = "telegram-location-map",
            onClick = { links.openUri(MediaFormat.mapLink(location)) },
            kind = ButtonKind.Secondary,
            size = ButtonSize.Compact,
            fullWidth = true,
        )
    }
}

/**
 * A contact card showing an initials avatar beside the name and phone. The avatar's second
 * argument is the peer when set, otherwise the phone number.
 */
@Composable
fun ContactCard(contact: TelegramContactCard) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        modifier = Modifier.testTag("telegram-media-contact"),
    ) {
        AvatarStamp(AvatarContent.Initials(contact.name, contact.peer ?: contact.phone), size = AvatarSize.Md)
        Column {
            LifeOSText(contact.name, TextStyle.Label, maxLines = 1)
            LifeOSText(contact.phone, TextStyle.Caption, color = Palette.inkSecondary, maxLines = 1)
        }
    }
}

/**
 * A poll card. Once results are visible it shows each answer's share and
 * highlights the correct answer; the chosen answer gets a check mark. When
 * results are hidden, the summary adds a note about voting in the app.
 */
@Composable
fun PollCard(poll: TelegramPoll) {
    // The share base is the sum of per-answer voters, not poll.voters. For example, answers with 3
    // and 1 voters give a total of 4, so the first row passes 3 and 4 to pollShare.
    val totalVotes = poll.answers.sumOf { it.voters }
    Column(
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        modifier = Modifier.fillMaxWidth().widthIn(max = Metrics.bubbleMaxWidth).testTag("telegram-media-poll"),
    ) {
        LifeOSText(
            text(if (poll.quiz) StringKeys.telegramChatPollQuiz else StringKeys.telegramChatPollKind),
            TextStyle.Caption,
            color = Palette.inkMuted,
        )
        LifeOSText(poll.question, TextStyle.Label)
        poll.answers.forEach { answer ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Spacing.step2)) {
                // Shares are shown only when results are visible; otherwise the row holds just the
                // answer text and any check mark.
                if (poll.resultsVisible) {
                    LifeOSText(
                        text(StringKeys.telegramChatPollShare, mapOf("share" to MediaFormat.pollShare(answer.voters, totalVotes))),
                        TextStyle.Caption,
                        color = Palette.inkSecondary,
                    )
                }
                // The weight lets the answer text take the remaining width, which pushes the check
                // icon to the row's end. The correct answer keeps the normal colour while results
                // are hidden.
                LifeOSText(
                    answer.text,
                    TextStyle.Body,
                    color = if (poll.resultsVisible && answer.correct) Palette.success else Palette.ink,
                    modifier = Modifier.weight(1f),
                )
                // The check mark depends only on whether the answer was chosen, so it appears even
                // when results are hidden.
                if (answer.chosen) LifeOSIcon(IconName.CHECK, tint = Palette.accent)
            }
        }
        // Closed and open polls use different strings, but both fill "count" with poll.voters.
        val voters = text(if (poll.closed) StringKeys.telegramChatPollClosed else StringKeys.telegramChatPollVoters, mapOf("count" to poll.voters))
        // With results hidden, the vote-in-app text is appended after a middle dot, as in
        // "<voters> · <vote-in-app>".
        val inApp = if (poll.resultsVisible) voters else "$voters · ${text(StringKeys.telegramChatPollVoteInApp)}"
        LifeOSText(inApp, TextStyle.Caption, color = Palette.inkMuted)
    }
}
