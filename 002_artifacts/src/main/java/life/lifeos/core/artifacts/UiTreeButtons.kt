/*
 * Renders a tree node's child buttons and each button, sizing them from the enclosing
 * LocalUiButtonPlace and wiring each press to the live session or to local step handling.
 * ButtonsView hands children to CardButtons under Fill and to a wrapping FlowRow otherwise, and
 * calls ButtonView for each child. ButtonView shows a plain label when a node has no action steps;
 * otherwise it derives the enabled state from the press state, the live session, state validity
 * and the scope lock. ChatOnly wraps each button to show and announce why it is disabled when a
 * run step has no live session, and steps open links through rememberUiLinkOpener.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription

import life.lifeos.core.contracts.UiActionReset
import life.lifeos.core.contracts.UiActionRun
import life.lifeos.core.contracts.UiActionSet
import life.lifeos.core.contracts.UiActionToAssistant
import life.lifeos.core.contracts.UiNode
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalToastCenter
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.rememberHaptic
import life.lifeos.core.designsystem.text as localizedText
import life.lifeos.core.designsystem.textStyle
import life.lifeos.core.strings.StringKeys

@Composable
fun ButtonsView(scope: UiScope, node: UiNode, modifier: Modifier) {
    val buttons = scope.tree.children(node)
    val place = LocalUiButtonPlace.current
    if (place == UiButtonPlace.Fill) {
        // Filling a card is each button filling its slot
        CardButtons(modifier.testTag("ui-tree-buttons")) {
            buttons.forEach { child -> ButtonView(scope, child, Modifier) }
        }
        return
    }
    // Under Free the whole row takes full width as soon as any child asks to be wide, matching
    // stretches below, which gives that child full width; Hug never widens the row.
    val width =
        if (place == UiButtonPlace.Free && buttons.any { node -> wide(node) }) modifier.fillMaxWidth()
        else modifier
    FlowRow(
        width.testTag("ui-tree-buttons"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) { buttons.forEach { child -> ButtonView(scope, child, Modifier) } }
}

@Composable
fun ButtonView(scope: UiScope, node: UiNode, modifier: Modifier) {
    val press = scope.host.press
    val label = node.text("label")
    val steps = node.action.orEmpty()
    // A null or empty action list renders secondary label text instead of a button, so none of the
    // press wiring below runs for it.
    if (steps.isEmpty()) {
        BasicText(
            label,
            modifier.testTag("ui-tree-label"),
            style = textStyle(TextStyle.Label).copy(color = Palette.inkSecondary),
        )
        return
    }
    val openLink = rememberUiLinkOpener()
    val haptic = rememberHaptic()
    val haptics = UiTreeHaptics.applies(steps, scope.tree.stateful)
    val live = scope.live
    val chat = steps.any { client -> client is UiActionRun }
    // A run step needs a live session, so with none the button is disabled and ChatOnly explains
    // why.
    val unattached = live == null && chat
    val invalid = scope.tree.stateful && !scope.state.isValid()
    val needsValidValues = steps.any { step -> step is UiActionToAssistant }
    // Invalid state blocks only buttons that send to the assistant; in an invalid stateful tree, a
    // button with only set, reset or run steps stays enabled.
    val guarded = invalid && needsValidValues
    // While the scope is locked, buttons that send or change state are disabled; a button with
    // only a run step stays enabled.
    val sent =
        scope.locked &&
                steps.any { step ->
                    step is UiActionToAssistant || step is UiActionSet || step is UiActionReset
                }
    ChatOnly(unattached, modifier) { slot ->
        val onClick =
            remember(haptics, haptic, live, node, steps, scope, openLink) {
                {
                    if (haptics) haptic(Haptic.Impact)
                    // The live session takes the steps first; otherwise they run here.
                    if (live?.ask(node.id, steps) != true) {
                        UiTreeSteps.press(steps, node.id, scope, openLink)
                    }
                }
            }
        val kind = kind(node.string("variant"))
        val size = ButtonSize.Compact
        val iconName = node.string("icon")
        val icon = iconName?.let { name -> UiTreeCatalog.icons[name] }
        // The spinner shows only on the button whose id matches press.busy; the press.busy == null
        // check below disables every button while any press is in progress.
        val busy = press.busy == node.id
        val width = LocalUiButtonPlace.current
        val stretches = stretches(width, node)
        LifeOSButton(
            label,
            "ui-tree-action",
            onClick,
            modifier = slot,
            kind = kind,
            size = size,
            icon = icon,
            busy = busy,
            fullWidth = stretches,
            enabled =
                press.enabled &&
                        press.busy == null &&
                        (!chat || live?.busy != true) &&
                        !unattached &&
                        !guarded &&
                        !sent,
        )
    }
}

/**
 * Shows, under a button that needs a live chat, the reason it is disabled, and exposes
 * that reason to screen readers as the button's state.
 */
@Composable
private fun ChatOnly(
    unattached: Boolean,
    modifier: Modifier,
    button: @Composable (Modifier) -> Unit,
) {
    // A reason exists only for an unattached button; otherwise the button gets the caller's
    // modifier unchanged.
    val reason =
        if (unattached) pendingText(
            UiPendingStrings.runChatOnly
        ) else null
    if (reason == null) {
        button(modifier)
        return
    }
    Column(
        modifier,
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        horizontalAlignment = Alignment.Start,
    ) {
        // The reason becomes the button's state description, and the caption below clears its own
        // semantics so screen readers hear it once.
        button(Modifier.semantics { stateDescription = reason })
        BasicText(
            reason,
            Modifier
                .testTag("ui-tree-chat-only")
                .clearAndSetSemantics {},
            style = textStyle(TextStyle.CaptionRegular).copy(color = Palette.inkSecondary),
        )
    }
}

private fun wide(node: UiNode): Boolean = node.string("width") == "wide"

/** Fill always stretches, Hug never does, Free only when the node asks to be wide. */
private fun stretches(place: UiButtonPlace, node: UiNode): Boolean =
    when (place) {
        UiButtonPlace.Fill -> true
        UiButtonPlace.Hug -> false
        UiButtonPlace.Free -> wide(node)
    }

/**
 * "primary" maps to Primary and "plain" to Text; anything else, including null, falls back to
 * Outline.
 */
private fun kind(raw: String?): ButtonKind =
    if (raw == "primary") ButtonKind.Primary
    else if (raw == "plain") ButtonKind.Text
    else ButtonKind.Outline

/**
 * Opens an artifact link only when SiteLink accepts it; anything else is logged and
 * refused with a toast.
 */
@Composable
fun rememberUiLinkOpener(): (String) -> Unit {
    val systemLinks = rememberSystemLinks()
    val toasts = LocalToastCenter.current
    val services = artifactServices()
    val logger = services?.logger
    val message = localizedText(StringKeys.errorUnknown)
    val openLink = remember(systemLinks, toasts, logger, message) {
        { raw: String ->
            val url = SiteLink.of(raw)
            // A link is opened through the system only when SiteLink.of returns a value, and it
            // opens that value's url rather than the raw string.
            if (url != null) {
                systemLinks(url.url)
            } else {
                // The warning carries no link text, and the error toast appears only when a toast
                // center is provided.
                logger?.warning("ui_tree_link_refused", emptyMap())
                if (toasts != null) toasts.show(message, ToastCenter.Kind.Error)
            }
        }
    }
    return openLink
}
