/*
 * Wraps the voice panel's show/hide and its notice caption in Compose animations. Both read
 * reduceMotion() to choose between eased transitions and none at all. The reveal is driven by a
 * visible flag around whatever content the caller passes. The notice animates between nullable
 * string keys and also animates its container's size. The only thing kept across recompositions is
 * the notice's transition spec, which is remembered.
 */
package life.lifeos.feature.conversation.voicemode

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.Motion
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.reduceMotion
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKey

/** The voice panel's motion, kept out of its shape. */

/**
 * Fades and expands the panel in, and fades and shrinks it out, with ease().
 * Reduced motion makes both transitions instant.
 */
@Composable
internal fun VoicePanelReveal(
    visible: Boolean,
    content: @Composable () -> Unit,
) {
    // Read on every composition, so a change to the motion setting takes effect the next time the
    // panel shows or hides.
    val reduced = reduceMotion()
    AnimatedVisibility(
        visible = visible,
        enter = when {
            // With no enter transition, the content appears at full height straight away, with no
            // fade or expand.
            reduced -> androidx.compose.animation.EnterTransition.None
            else -> fadeIn(animationSpec = Motion.ease()) +
                expandVertically(animationSpec = Motion.ease())
        },
        exit = when {
            reduced -> androidx.compose.animation.ExitTransition.None
            else -> fadeOut(animationSpec = Motion.ease()) +
                shrinkVertically(animationSpec = Motion.ease())
        },
        content = { content() },
    )
}

/**
 * Cross-fade sized to the text, so a caption that grows animates its height
 * instead of snapping. Reduced motion swaps the notice instantly.
 */
@Composable
internal fun VoicePanelNotice(notice: StringKey?) {
    val reduced = reduceMotion()
    // Keyed on reduced, so the spec lambda is rebuilt only when the motion setting flips and is
    // otherwise the same instance across recompositions.
    val spec: AnimatedContentTransitionScope<StringKey?>.() -> ContentTransform = remember(reduced) {
        {
            when {
                // Using null drops the size transform, so the container jumps straight to the new
                // caption's size.
                reduced -> (androidx.compose.animation.EnterTransition.None togetherWith
                    androidx.compose.animation.ExitTransition.None) using null
                else -> (fadeIn(animationSpec = Motion.ease()) togetherWith
                    fadeOut(animationSpec = Motion.ease())) using
                    // With clip off, text may draw outside the bounds while the height eases, for
                    // example from a one-line to a two-line caption.
                    SizeTransform(clip = false) { _, _ -> Motion.ease() }
            }
        }
    }
    // A transition runs only when notice changes by equality, so recomposing with the same key
    // keeps the current line in place.
    AnimatedContent(
        targetState = notice,
        transitionSpec = spec,
        label = "voice-notice",
    ) { current ->
        when (current) {
            // A null notice draws nothing, so clearing the notice fades the old line out while the
            // container eases toward zero height.
            null -> Unit
            else -> StatusLine(
                text = text(current),
                tone = StatusLineTone.Info,
                announced = true,
                modifier = Modifier.testTag("voice-notice"),
            )
        }
    }
}
