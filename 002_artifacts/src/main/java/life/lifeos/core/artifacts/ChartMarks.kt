package life.lifeos.core.artifacts

/** Whether a chart draws trend lines or per-period bars. */
enum class ChartMarks { Lines, Bars }
