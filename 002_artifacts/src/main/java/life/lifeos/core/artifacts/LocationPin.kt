/*
 * Holds a checked map pin and formats its coordinates for display.
 */
package life.lifeos.core.artifacts

import java.time.Instant
import java.util.Locale

class LocationPin(
    val latitude: Double,
    val longitude: Double,
    label: String?,

    val capturedAt: Instant?,

    val approximate: Boolean = false,
) {
    val label: String? = label?.takeIf(String::isNotBlank)

    val coordinates: String
        get() = "${degrees(latitude)}, ${degrees(longitude)}"

    companion object {

        /**
         * Five decimals with Locale.ROOT keep a dot separator in every locale, so 48.8566 becomes
         * "48.85660".
         */
        fun degrees(value: Double): String = "%.5f".format(Locale.ROOT, value)
    }
}
