package life.lifeos.core.artifacts

/** Área útil do gráfico. */
public data class PlotArea(val left: Float, val top: Float, val right: Float, val bottom: Float) {
    /**
     * Example: left 0 and right 100 give width 100, so center(0, 4) is 12.5.
     */
    public val width: Float get() = right - left
    public val height: Float get() = bottom - top

    /** Posição vertical de um valor segundo a escala. */
    public fun y(scale: ChartScale, value: Double): Float =
        bottom - scale.share(value).toFloat() * height

    /** Categorias são lugares, não amostras: centro exato da fatia. */
    public fun center(index: Int, count: Int): Float = left + width * (index + 0.5f) / count
}
