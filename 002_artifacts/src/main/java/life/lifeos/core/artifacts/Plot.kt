package life.lifeos.core.artifacts

import androidx.compose.ui.graphics.Color

/** Tudo que o desenho de um gráfico usa: figura, área, escala, tinta e cor do anel. */
internal class Plot(
    val figure: ChartFigure,
    val area: PlotArea,
    val scale: ChartScale,
    val ink: ChartInk,
    val ring: Color,
)
