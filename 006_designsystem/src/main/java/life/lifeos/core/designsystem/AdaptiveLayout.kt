package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * Reading column — centred and held to a width a line of body text can still be read within.
 *
 * The order is load-bearing: the centring has to happen before the cap, or the cap refuses to
 * bite. `widthIn` narrows a constraint it is handed and then stands down for the span the
 * modifier above it has already fixed, so a column that fills the screen first keeps filling it
 * however low the cap is turned.
 */
fun Modifier.readableColumn(maxWidth: Dp = LayoutMetrics.contentMaxWidth): Modifier =
    fillMaxWidth()
        .wrapContentWidth(Alignment.CenterHorizontally)
        .widthIn(max = maxWidth)
        .fillMaxWidth()

/** Column for entry forms, capped at [LayoutMetrics.formMaxWidth]. */
fun Modifier.formColumn(): Modifier = readableColumn(LayoutMetrics.formMaxWidth)
