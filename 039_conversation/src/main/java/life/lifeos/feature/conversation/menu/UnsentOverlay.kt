package life.lifeos.feature.conversation.menu

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.designsystem.BackHandler
import life.lifeos.core.designsystem.Motion
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.bubbleMaxWidth
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.OutgoingMessage
import life.lifeos.feature.conversation.logic.OutgoingContent
import life.lifeos.feature.conversation.message.PendingBubble
import life.lifeos.feature.conversation.message.RowSurroundings
import life.lifeos.feature.conversation.message.TextBubble
import life.lifeos.feature.conversation.message.ownSide

/**
 * The **unsent** (never‑delivered) message menu. Long‑pressing a *pending* bubble opens this instead of
 * the persisted [MessageMenu]. It mirrors the pending bubble as the anchor and lists **Resend** and
 * **Don't send**.
 *
 * Entirely state‑driven: it renders while the action state's `unsentTarget` is non‑null. With no unsent
 * target it renders nothing and Back is not handled here.
 */
@Composable
internal fun UnsentOverlay(surroundings: RowSurroundings) {
    val actions = surroundings.actions
    // Collection follows the lifecycle, so the menu stops updating while the screen is below
    // started.
    val state by actions.state.collectAsStateWithLifecycle()
    val target = state.unsentTarget
    // Back dismisses only while an unsent menu is open — with no unsent target the handler is disabled.
    BackHandler(enabled = target != null, onBack = actions::closeUnsentMenu)
    // Fades in and out with the shared motion curve. Visibility is driven by the same null check
    // that enables Back.
    AnimatedVisibility(
        visible = target != null,
        enter = fadeIn(Motion.ease()),
        exit = fadeOut(Motion.ease()),
    ) { target?.let { pendingMenu(it, surroundings) } }
}

/**
 * The unsent-message menu: the pending draft renders read-only as the anchor over a dismissing scrim,
 * followed by the **Resend** and **Don't send** entries.
 */
@Composable
private fun pendingMenu(outgoing: OutgoingMessage, surroundings: RowSurroundings) {
    val actions = surroundings.actions
    Box(Modifier.fillMaxSize().testTag("unsent-menu")) {
        // Remembered per actions, so the click handler keeps one reference across recompositions.
        val dismiss = remember(actions) { actions::closeUnsentMenu }
        // Declared before the Column, so it sits underneath it. Only taps outside the anchor and
        // entries reach it and dismiss, with no ripple.
        Box(
            Modifier
                .fillMaxSize()
                .background(Palette.scrim)
                .clickable(interactionSource = MutableInteractionSource(), indication = null, onClick = dismiss)
                .testTag("message-menu-backdrop"),
        )
        // Scrolls so a long draft plus the two entries stay reachable on short screens.
        Column(
            Modifier
                .fillMaxWidth()
                .align(Alignment.Center)
                .verticalScroll(rememberScrollState())
                .padding(Spacing.step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.step2),
            horizontalAlignment = ownSide(true), // the anchor aligns to the own side
        ) {
            // The pending draft itself as the anchor.
            Box(Modifier.widthIn(max = bubbleMaxWidth())) {
                TextBubble(true) {
                    // A null voice flag counts as false, so the draft renders as a text request
                    // unless voice is explicitly true.
                    PendingBubble(outgoing, OutgoingContent.of(outgoing.request, outgoing.voice == true))
                }
            }
            val resendLabel = text(StringKeys.nativeConversationMessageResend)
            // Keyed on both actions and outgoing, so a different unsent target rebuilds the
            // callback instead of keeping one that resends the previous message.
            val onResend = remember(actions, outgoing) { { actions.resendUnsent(outgoing) } }
            val unsendLabel = text(StringKeys.nativeConversationMessageDontSend)
            // Same keying as onResend, so discard always acts on the message currently shown as
            // the anchor.
            val onUnsend = remember(actions, outgoing) { { actions.discardUnsent(outgoing) } }
            // The shared action list with just this menu's two entries.
            MessageActionList(
                quick = emptyList(),
                rows = listOf(
                    MessageMenuEntry(
                        id = "unsent-resend",
                        title = resendLabel,
                        icon = IconName.REFRESH,
                        destructive = false,
                        run = onResend,
                    ),
                    MessageMenuEntry(
                        id = "unsent-discard",
                        title = unsendLabel,
                        icon = IconName.TRASH,
                        destructive = true,
                        run = onUnsend,
                    ),
                ),
            )
        }
    }
}
