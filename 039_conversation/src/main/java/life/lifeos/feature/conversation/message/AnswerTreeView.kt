/*
 * Renders an answer tree inside a chat message, either as a whole or piece by piece with a frame
 * supplied by the caller. Both entry points go through AnswerTreeSetup, which remembers the
 * answer's images and starts a live session owned by the message. It then builds the look from the
 * revision, the live session, the applied flag and the arrival, clears any outer card host, and
 * passes a host from rememberTreeHost to content. rememberCardTreeHost builds a host without held
 * images, so that host gets no apply action.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import life.lifeos.core.artifacts.AnswerUiImages
import life.lifeos.core.artifacts.LocalUiTreeCardHost
import life.lifeos.core.artifacts.MessengerUiLiveRoutes
import life.lifeos.core.artifacts.UiLiveSessions
import life.lifeos.core.artifacts.UiTreeHost
import life.lifeos.core.artifacts.UiTreeLook
import life.lifeos.core.artifacts.UiTreePiece
import life.lifeos.core.artifacts.UiTreePiecesView
import life.lifeos.core.artifacts.UiTreeView
import life.lifeos.core.artifacts.rememberUiLiveSession
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.designsystem.appear
import life.lifeos.core.featurekit.composer.deviceLocationAvailable
import life.lifeos.core.sync.UiLiveOwner
import life.lifeos.feature.conversation.composer.ComposerModel
import life.lifeos.feature.conversation.logic.AnswerFace
import life.lifeos.feature.conversation.logic.AnswerUi
import life.lifeos.feature.conversation.logic.StoredMentions
import life.lifeos.feature.conversation.model.ModelContext

/**
* แสดงใบตอบทั้งใบในแชท
*/
@Composable
internal fun AnswerTreeView(
    face: AnswerFace.Tree,
    message: RoomMessage,
    press: AnswerPress,
    roomId: String,
) {
    // The look's fields go to UiTreeView one by one, and appears drives the appear modifier.
    AnswerTreeSetup(face, message, press, roomId) { host, look ->
        UiTreeView(
            tree = face.tree,
            host = host,
            modifier = Modifier.appear(look.appears),
            revision = look.revision,
            live = look.live,
            applied = look.applied,
        )
    }
}

/**
* แสดงใบตอบทีละชิ้น โดยให้ [frame] ห่อแต่ละชิ้น
*/
@Composable
internal fun AnswerTreePiecesView(
    face: AnswerFace.Tree,
    message: RoomMessage,
    press: AnswerPress,
    roomId: String,
    frame: @Composable (
        piece: UiTreePiece,
        hasShape: Boolean,
        isLead: Boolean,
        body: @Composable () -> Unit,
    ) -> Unit,
) {
    // The whole look and frame go on unchanged, so each piece is wrapped by frame.
    AnswerTreeSetup(face, message, press, roomId) { host, look ->
        UiTreePiecesView(
            tree = face.tree,
            host = host,
            look = look,
            frame = frame,
        )
    }
}

/**
* เตรียม host และ look ของใบตอบ แล้วส่งให้ [content]
*/
@Composable
private fun AnswerTreeSetup(
    face: AnswerFace.Tree,
    message: RoomMessage,
    press: AnswerPress,
    roomId: String,
    content: @Composable (UiTreeHost, UiTreeLook) -> Unit,
) {
    // รูปของใบตอบ ผูกกับห้องและข้อความนี้
    val held = remember(roomId, message) {
        // A change in roomId or message creates a new AnswerHeld, and because held is a key in
        // rememberTreeHost, a new host as well.
        AnswerHeld(AnswerUiImages(roomId, message.id, message.answerUi?.images), message, roomId)
    }
    // This is recomputed on every recomposition, so the live session always receives the current
    // check for this message.
    val liveModel = AnswerUi.check(message, deviceLocationAvailable)
    val live = rememberUiLiveSession(
        roomId = roomId,
        owner = UiLiveOwner.Message(message.id),
        tree = face.tree,
        check = liveModel,
    )
    // If the message has no answerUi, revision is null and applied is false.
    val look = UiTreeLook(
        revision = message.answerUi?.revision,
        live = live,
        applied = message.answerUi?.applied ?: false,
        appears = rememberArrival(message),
    )
    // ใบตอบในแชทไม่ใช้ card host จากชั้นนอก
    CompositionLocalProvider(LocalUiTreeCardHost provides null) {
        content(rememberTreeHost(message, press, held), look)
    }
}

// true เมื่อข้อความนี้ถูก claim จาก LocalAnswerArrivals; ไม่มีก็เป็น false
@Composable
private fun rememberArrival(message: RoomMessage): Boolean {
    // Without a provider there is no arrival, so appears stays false.
    val stage = LocalAnswerArrivals.current ?: return false
    val id = message.id
    // Keyed on id, so the claim runs once per id while composed, and later recompositions reuse
    // that first result.
    return remember(id) { stage.claims(message) }
}

/**
 * Routes go through the messenger with a "ui-live" child logger, and sessions run on the model
 * context's scope.
 */
internal fun answerLiveSessions(context: ModelContext): UiLiveSessions =
    UiLiveSessions(
        MessengerUiLiveRoutes(context.services.messenger, context.services.logger.child("ui-live")),
        context.scope,
    )

/**
 * Because held is null, apply is null, so a card host built here cannot apply.
 */
@Composable
internal fun rememberCardTreeHost(message: RoomMessage, composer: ComposerModel?): UiTreeHost =
    rememberTreeHost(message, rememberAnswerPress(message, composer), held = null)

@Composable
private fun rememberTreeHost(
    message: RoomMessage,
    press: AnswerPress,
    held: AnswerHeld?,
): UiTreeHost {
    // Read outside remember and used as a key, so a new pressed node rebuilds the host with the
    // new busy value.
    val pressedNode = press.pressedNode
    // apply ได้เฉพาะเมื่อมีรูปของใบตอบ
    val apply = AnswerApply(message.id, message.answerUi?.revision)
        .takeIf { held != null }
    return remember(message, press, pressedNode, held) {
        AnswerTreeHost(
            stored = StoredMentions(message),
            press = AnswerTreePress(answer = press, busy = pressedNode, applies = apply),
            held = held,
        )
    }
}
