package life.lifeos.core.artifacts

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong

/**
 * A rounded axis: the span from the zero-clamped low to the zero-clamped high divided into
 * three steps, each rounded up to one significant digit, with both ends landing on a
 * multiple of the step.
 */
data class ChartScale(val min: Double, val max: Double, val step: Double) {
    /** The tick values from [min] to [max], one per step. */
    val ticks: List<Double>
        get() {
            // Rounding instead of truncating absorbs float residue, so 2.9999… steps still counts
            // as 3.
            val count = ((max - min) / step).roundToLong()
            return (0L..count).map { tidy(min + it * step, step) }
        }

    /** Decimals the ticks carry — the step's own scale, so whole steps read whole. */
    val fractionDigits: Int
        get() = digits(step)

    /** Where a reading stands on this axis, `0f` at [min] through `1f` at [max]. */
    fun share(value: Double): Float = ((value - min) / (max - min)).toFloat()

    companion object {
        private const val STEPS = 3

        /** A zero span still gets a usable axis, or [share] would divide by zero. */
        private val EMPTY = ChartScale(0.0, 3.0, 1.0)

        // The quotient is always positive here, so CEILING rounds it up: 10.67 becomes 20 and 0.34
        // becomes 0.4.
        private val ONE_DIGIT_UP = MathContext(1, RoundingMode.CEILING)

        /**
         * Null when an input, an end or the span is not finite. The clamp keeps zero on the
         * axis.
         */
        fun of(low: Double, high: Double): ChartScale? {
            if (!low.isFinite() || !high.isFinite()) return null
            // Exact decimals: Double → BigDecimal via toString, never the binary tail.
            val floor = BigDecimal.valueOf(min(low, 0.0))
            val ceiling = BigDecimal.valueOf(max(high, 0.0))
            val span = ceiling.subtract(floor)
            // This happens only when low ≥ 0 and high ≤ 0, such as all-zero readings.
            if (span.signum() == 0) return EMPTY
            // Step rounds UP to one digit so no reading can clip; ends FLOOR/CEILING to it so
            // ticks always exist and the axis always contains the data.
            val step = span.divide(BigDecimal(STEPS), ONE_DIGIT_UP)
            // Snapping the ends can add steps beyond three. For -1..10, the step is 4 and the ends
            // are -4 and 12, which is four steps.
            val min = floor.divide(step, 0, RoundingMode.FLOOR).multiply(step).toDouble()
            val max = ceiling.divide(step, 0, RoundingMode.CEILING).multiply(step).toDouble()
            // The rounded ends or their span can still overflow to infinity.
            if (!min.isFinite() || !max.isFinite() || !(max - min).isFinite()) {
                return null
            }
            return ChartScale(min = tidy(min, step.toDouble()), max = tidy(max, step.toDouble()), step = step.toDouble())
        }

        private fun digits(step: Double): Int =
            // stripTrailingZeros before scale: 10.0 books a scale of 1, and a tick axis must
            // read "0 10 20 30", not "0.0 10.0 ...".
            BigDecimal.valueOf(step).stripTrailingZeros().scale().coerceAtLeast(0)

        /** Ticks land on the step's own digits so float residue never reaches the eye. */
        private fun tidy(value: Double, step: Double): Double =
            BigDecimal.valueOf(value).setScale(digits(step), RoundingMode.HALF_EVEN).toDouble()
    }
}
