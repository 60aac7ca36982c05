/*
 * Shows a sheet of the people who read one room message, loading them once for each message id.
 * ReadersSheet keeps a ReadersPhase that resets whenever the message id changes, and an effect
 * fills it from loadReaders. ReadersContent then draws a skeleton, a note, an error banner or a
 * list from that phase. loadReaders turns the messenger call into a phase: a hidden-receipts error
 * becomes Hidden, and any other failure is logged and becomes Failed. Retry sets the phase back to
 * Loading and runs loadReaders again in the sheet's coroutine scope.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

import life.lifeos.core.contracts.MessageReader
import life.lifeos.core.contracts.RoomMemberKind
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.ServerDate
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.readers
import life.lifeos.feature.conversation.model.apiError

/**
 * Sheet listing who has read a message. Loads the readers when opened.
 * State machine: Loading → Loaded(rows) | Hidden | Failed; the `read_receipts_hidden`
 * outcome is surfaced as an explanatory note rather than an error, without a retry.
 */
@Composable
fun ReadersSheet(
    roomId: String,
    message: RoomMessage,
    onDismiss: () -> Unit,
) {
    val services = LocalAppServices.current
    val scope = rememberCoroutineScope()
    // Keyed per message so another message's sheet starts from Loading instead of
    // showing the previous message's rows.
    var phase by remember(message.id) { mutableStateOf<ReadersPhase>(ReadersPhase.Loading) }
    // Retry sets Loading first, so skeletons replace the banner while the request runs. The
    // coroutine belongs to the sheet's scope, so it is cancelled when the sheet leaves
    // composition.
    val load: () -> Unit = {
        phase = ReadersPhase.Loading
        scope.launch { phase = loadReaders(services, roomId, message.id) }
    }
    // The effect is keyed on message.id, so switching messages cancels the pending request and
    // starts a new one. It does not set Loading itself, because the keyed remember above has
    // already reset the phase.
    LaunchedEffect(message.id) { phase = loadReaders(services, roomId, message.id) }

    LifeOSSheet(
        onDismiss = onDismiss,
        head = SheetHead(title = text(StringKeys.conversationReadersTitle)),
        modifier = Modifier.testTag("message-readers"),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(Spacing.step4),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The phase is passed by value, so each assignment in load or in the effect recomposes
            // the content.
            ReadersContent(phase, load)
        }
    }
}

@Composable
private fun ReadersContent(
    phase: ReadersPhase,
    onRetry: () -> Unit,
) {
    when (phase) {
        ReadersPhase.Loading -> RowSkeletons(text(StringKeys.commonLoading), rows = 1)
        // Hidden reuses the settings hint about read receipts and, unlike Failed, offers no retry
        // action.
        ReadersPhase.Hidden -> InfoNote(text(StringKeys.settingsPersonalReadReceiptsHint))
        ReadersPhase.Failed -> Banner(
            text = text(StringKeys.conversationReadersLoadFailed),
            tone = BannerTone.Error,
            action = BannerAction(
                title = text(StringKeys.conversationReadersRetry),
                onClick = onRetry,
                testId = "message-readers-retry",
            ),
            testId = "message-readers-failed",
        )
        is ReadersPhase.Loaded -> {
            // A successful load that returns no readers shows a muted line instead of an empty
            // list.
            if (phase.readers.isEmpty()) {
                LifeOSText(
                    text = text(StringKeys.conversationReadersEmpty),
                    style = TextStyle.BodyL,
                    color = Palette.inkMuted,
                )
            } else {
                // The time format is only obtained when there are rows to stamp.
                val format = rememberTimeFormat()
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(Spacing.step3),
                    contentPadding = PaddingValues(bottom = Spacing.step4),
                ) {
                    // Rows are keyed by reader id so they keep their identity when the list
                    // changes. LazyColumn throws if two readers share an id.
                    items(phase.readers, key = { it.id }) { reader ->
                        ReaderRow(reader, format)
                    }
                }
            }
        }
    }
}

@Composable
private fun ReaderRow(
    reader: MessageReader,
    format: TimeFormat,
) {
    // Agents show the answered label instead of a time. For any other kind, a null readAt, or one
    // that ServerDate.parse cannot read, falls back to the unknown-time text.
    val detail = when (reader.kind) {
        RoomMemberKind.Agent -> text(StringKeys.conversationReadersAnswered)
        else -> reader.readAt
            ?.let { ServerDate.parse(it)?.let(format::listStamp) }
            ?: text(StringKeys.conversationReadersUnknownTime)
    }
    // Merging descendants makes a screen reader announce the name and the time as one item.
    Column(
        modifier = Modifier.semantics(mergeDescendants = true) {}.testTag("message-readers-row"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        LifeOSText(text = reader.displayName, style = TextStyle.Body, color = Palette.ink)
        LifeOSText(text = detail, style = TextStyle.Label, color = Palette.inkMuted)
    }
}

/**
 * Fetches the readers and classifies the outcome. Failures other than cancellation are
 * wrapped as [ApiError].
 *
 * `read_receipts_hidden` is compared exactly, so any other code is reported as a failure.
 */
private suspend fun loadReaders(
    services: AppServices,
    roomId: String,
    messageId: String,
): ReadersPhase {
    // Cancellation is caught first and rethrown. This way, closing the sheet or switching messages
    // ends the coroutine instead of turning into Failed.
    val result = try {
        Result.success(services.messenger.readers(roomId, messageId))
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (failure: Exception) {
        // Wrapping every other exception as ApiError gives apiError a code and a logReason to read
        // below.
        Result.failure(ApiError.wrap(failure))
    }
    return result.fold(
        onSuccess = { ReadersPhase.Loaded(it.readers) },
        onFailure = { cause ->
            val error = cause.apiError
            if (error.code == "read_receipts_hidden") {
                // Only this exact code counts as receipts being hidden; anything else, including a
                // different letter case, falls through to Failed.
                ReadersPhase.Hidden
            } else {
                // The log records the room id and the error's logReason, but not the message id.
                services.logger.warning(
                    "message_readers_failed",
                    mapOf("room" to roomId, "reason" to error.logReason),
                )
                ReadersPhase.Failed
            }
        },
    )
}
