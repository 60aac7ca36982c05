package life.lifeos.core.designsystem

/** Кубическая кривая Безье, заданная контрольными точками ([x1], [y1]) и ([x2], [y2]),
 *  как в `cubic-bezier(x1, y1, x2, y2)`. */
data class CubicBezier(
    val x1: Float,
    val y1: Float,
    val x2: Float,
    val y2: Float,
)
