package life.lifeos.core.artifacts

/** A named series of readings. */
data class ChartLine(val name: String, val values: List<Double?>)
