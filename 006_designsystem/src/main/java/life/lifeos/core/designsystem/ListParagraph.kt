package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * An explanatory paragraph for the top of a screen's list.
 *
 * Body text across the full width, padded, in the secondary ink.
 */
@Composable
fun ListParagraph(text: String, modifier: Modifier = Modifier) =
    LifeOSText(
        text = text,
        style = TextStyle.Body,
        modifier = modifier
            .fillMaxWidth()
            .padding(start = Spacing.step4, top = Spacing.step2, end = Spacing.step4, bottom = Spacing.step3),
        color = Palette.inkSecondary,
    )
