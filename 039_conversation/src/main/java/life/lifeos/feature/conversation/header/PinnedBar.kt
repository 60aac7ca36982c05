package life.lifeos.feature.conversation.header

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.Backdrop
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.PinnedLine
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.model.ConversationModel

/** Pin count from which the counter and the pin-list chevron are shown. */
private const val LIST_FROM = 2

/**
 * The pinned-message bar: the shown pin's excerpt, opening it on tap, and a way into the full pin list.
 * Absent when nothing is pinned.
 */
@Composable
fun PinnedBar(model: ConversationModel, backdrop: Backdrop) {
    val pins by model.pins.state.collectAsStateWithLifecycle()
    // With no shown pin the bar composes nothing, whatever the pin list holds.
    val pin = pins.shown ?: return
    // Tapping opens the pin's message, then reports the open to model.pins.
    PinnedStrip(
        excerpt = PinText.excerpt(pin.message, model.services.localizer),
        position = PinPosition(index = pins.shownPosition, total = pins.pins.size),
        onOpen = {
            PinText.open(pin.message, model)
            model.pins.opened()
        },
        onList = { model.showsPins.value = true },
        backdrop = backdrop,
    )
}

/**
 * The pure pin strip: the excerpt, and — for multiply-pinned rooms — a counter and the chevron opening the
 * pin list. A single pin carries no counter and no chevron.
 */
@Composable
fun PinnedStrip(
    excerpt: String,
    position: PinPosition,
    onOpen: () -> Unit,
    onList: () -> Unit,
    backdrop: Backdrop? = null,
) {
    // label names the whole strip for accessibility; pinned titles both the line and the open
    // action.
    val label = text(StringKeys.conversationPinnedBarLabel)
    val pinned = text(StringKeys.conversationPinnedBarPinned)
    // Built, then dropped below LIST_FROM: with one pin the total is 1 and the counter is null;
    // with three pins it shows shownPosition and 3.
    val counter = text(
        StringKeys.nativeConversationPinnedBarCounter,
        mapOf("index" to position.index, "total" to position.total),
    ).takeIf { position.total >= LIST_FROM }
    // Fully qualified because the unqualified name would resolve to this file's own PinnedBar
    // composable.
    life.lifeos.core.designsystem.PinnedBar(
        pin = PinnedLine(
            label = pinned,
            text = excerpt,
            counter = counter,
        ),
        open = ChatAction(
            label = pinned,
            testId = "pinned-bar-open",
            perform = onOpen,
        ),
        list = ChatAction(
            label = text(StringKeys.conversationPinnedTitle),
            testId = "pinned-bar-list",
            perform = onList,
        ).takeIf { position.total >= LIST_FROM },
        // Names the strip for accessibility services.
        modifier = Modifier.semantics { contentDescription = label },
        backdrop = backdrop,
    )
}
