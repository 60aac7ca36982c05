/*
 * Renders a platform service alert as a full-width column: an optional coloured severity label
 * sits above an excerpt of the message text, and the excerpt's expand action opens a bottom sheet
 * with the whole text. The only state is the local `full` flag. The excerpt's expand click sets
 * it, and the sheet's dismiss clears it. AlertSeverityLabel maps each known severity to a string
 * key and palette colour, and draws nothing for an unknown one.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageServiceEventSeverity
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.StoredMentions

@Composable
fun PlatformAlertRow(message: RoomMessage) {
    // A long platform notice expands to the full, untruncated text in a
    // bottom sheet.
    var full by remember { mutableStateOf(false) }
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .semantics {
                    // A polite live region lets accessibility services announce the alert when it
                    // appears, without interrupting speech already in progress.
                    liveRegion = LiveRegionMode.Polite
                }
                .testTag("message-service-alert"),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
    ) {
        // No label is shown when the message has no service event or the event has no severity.
        message.serviceEvent?.severity?.let { AlertSeverityLabel(it) }
        ExcerptText(
            fullText = message.text,
            stored = StoredMentions.none,
            expand =
                ExcerptExpand(
                    testId = "message-service-alert-expand",
                    onClick = { full = true },
                ),
        )
    }
    // The sheet is composed only while the flag is true. Resetting it on dismiss lets a later
    // expand click open the sheet again.
    if (full) {
        FullTextSheet(
            key = message.id,
            fullText = message.text,
            onDismiss = { full = false },
        )
    }
}

@Composable
private fun AlertSeverityLabel(severity: RoomMessageServiceEventSeverity) {
    // High and Warning share Palette.warning, so only their strings tell them apart. An Unknown
    // severity returns before LifeOSText, so it gets no label at all.
    val (key, colour) =
        when (severity) {
            RoomMessageServiceEventSeverity.Critical ->
                StringKeys.conversationAlertSeverityCritical to Palette.danger
            RoomMessageServiceEventSeverity.High ->
                StringKeys.conversationAlertSeverityHigh to Palette.warning
            RoomMessageServiceEventSeverity.Warning ->
                StringKeys.conversationAlertSeverityWarning to Palette.warning
            RoomMessageServiceEventSeverity.Info ->
                StringKeys.conversationAlertSeverityInfo to Palette.info
            is RoomMessageServiceEventSeverity.Unknown -> return
        }
    LifeOSText(
        text = key.text(),
        style = TextStyle.LabelXl,
        modifier = Modifier.testTag("message-service-alert-severity"),
        color = colour,
    )
}
