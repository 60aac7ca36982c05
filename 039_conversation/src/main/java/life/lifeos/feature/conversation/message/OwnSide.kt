package life.lifeos.feature.conversation.message

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Alignment
import life.lifeos.core.designsystem.LifeOSTheme
import life.lifeos.core.designsystem.TypeScale

/** Сторона своего сообщения: справа только при базовом масштабе
 *  типографики, иначе слева. */
@Composable
@ReadOnlyComposable
internal fun ownSide(own: Boolean): Alignment.Horizontal =
    if (own && LifeOSTheme.typeScale == TypeScale.Base)
        /**
         * At any non-base type scale, own messages also align to the start, like everyone else's.
         */
        Alignment.End
    else
        Alignment.Start
