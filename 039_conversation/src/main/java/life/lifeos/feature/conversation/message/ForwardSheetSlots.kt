/*
 * Holds the forward sheet's fixed empty-state row as one lazy-list item lambda: the no-rooms text
 * in the large body style, muted and inset horizontally by Spacing.step4.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * Only the lambda lives here; whichever list adds it decides when the empty state shows.
 */
internal object ForwardSheetSlots {
    /**
     * Fixed empty-state list item for when there are no rooms to forward to; it reads no state, so
     * one lambda is shared.
     */
    internal val forwardNoRoomsLambda: @Composable LazyItemScope.() -> Unit = {
        LifeOSText(
            text = text(StringKeys.conversationForwardNoRooms),
            style = TextStyle.BodyL,
            modifier = Modifier.padding(horizontal = Spacing.step4),
            color = Palette.inkMuted,
        )
    }
}
