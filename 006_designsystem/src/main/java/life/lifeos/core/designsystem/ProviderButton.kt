/*
 * Builds an outlined, transparent pill button for a provider, showing a leading mark and a
 * one-line title. The test id, click handler, enabled flag and busy flag all reach PillButton
 * through ButtonTarget.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow

@Composable
fun ProviderButton(
    kind: ProviderMarkKind,
    title: String,
    testId: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    busy: Boolean = false,
    enabled: Boolean = true
) {
    val look = PillLook(
        fill = Color.Transparent,
        ink = Palette.ink,
        border = Palette.lineStrong
    )
    val metrics = ButtonMetrics(Metrics.buttonHeight, Metrics.buttonPaddingX, false)
    PillButton(
        target = ButtonTarget(testId, onClick, enabled, busy, fullWidth = false),
        look = look,
        metrics = metrics,
        modifier = modifier
    ) {
        // While busy, a medium spinner takes the mark's place, so the title keeps a single leading
        // item.
        if (busy) Spinner(size = SpinnerSize.Md) else ProviderMark(kind)
        LifeOSText(
            text = title,
            style = TextStyle.Title,
            color = Palette.ink,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
