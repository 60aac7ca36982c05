/*
 * An open enum of decisions on a setting: three known singletons plus Unknown for any other wire
 * string. Because of Unknown, a value this client does not know survives decoding and re-encoding.
 * SettingChoiceSerializer converts through of and raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** The viewer's decision on a setting artifact. */
@Serializable(with = SettingChoiceSerializer::class)
sealed interface SettingChoice {
    /**
     * The exact wire string of the choice.
     */
    val raw: String

    data object Apply : SettingChoice { override val raw = "apply" }
    data object Undo : SettingChoice { override val raw = "undo" }
    data object Decline : SettingChoice { override val raw = "decline" }

    data class Unknown(override val raw: String) : SettingChoice

    companion object {
        val known: List<SettingChoice> = listOf(Apply, Undo, Decline)

        /**
         * An exact, case-sensitive match over known. For example, "undo" gives Undo and "later"
         * gives Unknown("later").
         */
        fun of(raw: String): SettingChoice = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
