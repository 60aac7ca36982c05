/*
 * Names the Settings area a governed change targets: six fixed surfaces plus Unknown, which holds
 * any other raw string, so unrecognized values are kept rather than rejected.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Which Settings surface the governed change targets. Open string set. */
@Serializable(with = SettingSurfaceSerializer::class)
sealed interface SettingSurface {
    val raw: String

    data object Timezone : SettingSurface { override val raw = "timezone" }
    data object Privacy : SettingSurface { override val raw = "privacy" }
    data object Notifications : SettingSurface { override val raw = "notifications" }
    data object Appearance : SettingSurface { override val raw = "appearance" }
    data object Language : SettingSurface { override val raw = "language" }
    data object Accent : SettingSurface { override val raw = "accent" }

    /**
     * Built directly, Unknown("privacy") is not equal to Privacy. Only of maps a known string to
     * its object.
     */
    data class Unknown(override val raw: String) : SettingSurface

    companion object {
        val known: List<SettingSurface> = listOf(
            Timezone, Privacy, Notifications, Appearance, Language, Accent
        )

        /**
         * "accent" gives Accent, and "Accent" gives Unknown("Accent"), so callers must pass the
         * exact lowercase text.
         */
        fun of(raw: String): SettingSurface =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
