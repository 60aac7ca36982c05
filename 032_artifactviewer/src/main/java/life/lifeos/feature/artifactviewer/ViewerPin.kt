package life.lifeos.feature.artifactviewer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.ArtifactAction
import life.lifeos.core.artifacts.ArtifactNotice
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.messenger.MessagePinning
import life.lifeos.core.strings.StringKeys

/**
 * Pin the source message and translate the outcome into a viewer notice: a failure
 * returned by [pin] becomes [ArtifactNotice.Failed], success becomes [ArtifactNotice.Done].
 */
internal suspend fun MessagePinning.pinNotice(origin: ArtifactViewing, messageId: String): ArtifactNotice =
    when (val failure = pin(origin.roomId, messageId)) {
        // A null result from pin means success.
        null -> ArtifactNotice.Done(StringKeys.conversationMessageActionsPinned)
        else -> ArtifactNotice.Failed(failure)
    }

/**
 * Wire the viewer's Pin path from the already-provided collaborators.
 *
 * Pin is offered only when the origin carries a message and [MessagePinning.available]
 * allows pinning in the origin room. A viewer without a message gets no actions.
 */
@Composable
internal fun rememberViewerHandlers(
    origin: ArtifactViewing,
    room: RoomEntry?,
    services: AppServices,
): Map<ArtifactAction, () -> Unit> {
    val scope = rememberCoroutineScope()
    val presenter = services.artifacts.services.presenter
    val messageId = origin.messageId
    // A missing room is passed as a null purpose and no manage rights.
    val canPin = messageId != null && services.pinning.available(room?.purpose, room?.canManage ?: false)
    // messageId comes from origin, so keying on origin covers it.
    return remember(origin, canPin) {
        // messageId is checked again although canPin already implies it is non-null, because only
        // this direct check lets the compiler smart-cast it for the lambda below.
        if (messageId == null || !canPin) emptyMap()
        else mapOf(
            ArtifactAction.Pin to {
                // The pin runs in the composition's scope, so leaving the viewer cancels it before
                // any notice is reported.
                scope.launch { presenter.report(services.pinning.pinNotice(origin, messageId)) }
            },
        )
    }
}
