package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription

private val KbdShape = RoundedCornerShape(Metrics.kbdRadius)

/**
 * A single keyboard key, rendered in the mono face. Two pairings:
 *
 * - [KbdTone.OnDark]  — inverse ink at 20% alpha as fill, inverse ink text.
 * - [KbdTone.OnLight] — `bg-subtle` fill, secondary ink, `line-strong` ring.
 */
@Composable
fun Kbd(
    key: String,
    modifier: Modifier = Modifier,
    tone: KbdTone = KbdTone.OnLight,
) {
    val (fill, ink) =
        when (tone) {
            KbdTone.OnDark -> Palette.inkInverse.copy(alpha = Opacity.kbdOnDark) to Palette.inkInverse
            KbdTone.OnLight -> Palette.bgSubtle to Palette.inkSecondary
        }
    // Only OnLight gets a border; OnDark is outlined by its translucent fill alone.
    val ring = if (tone == KbdTone.OnLight) Modifier.border(Spacing.hair, Palette.lineStrong, KbdShape) else Modifier

    Box(
        modifier =
            modifier
                .height(Metrics.kbdSize)
                .defaultMinSize(minWidth = Metrics.kbdSize)
                .background(fill, KbdShape)
                .then(ring)
                .padding(horizontal = Metrics.kbdPaddingX),
        contentAlignment = Alignment.Center,
    ) {
        // One line only, so a long label widens the cap rather than wrapping inside the fixed
        // height.
        LifeOSText(text = key, style = TextStyle.Mono, color = ink, maxLines = 1)
    }
}

/**
 * A shortcut hint made of several keycaps. The keys are announced as one
 * label (joined with `+`) instead of glyph by glyph.
 */
@Composable
fun KbdKeys(
    keys: List<String>,
    modifier: Modifier = Modifier,
    tone: KbdTone = KbdTone.OnLight,
) {
    val spoken = keys.joinToString("+")
    // clearAndSetSemantics drops each child keycap's own text semantics, so the row is announced
    // once as the joined label. An empty list gives an empty description and no caps.
    Row(
        modifier = modifier.clearAndSetSemantics { contentDescription = spoken },
        horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        keys.forEach { Kbd(key = it, tone = tone) }
    }
}
