/*
 * Models action references as an open set of ten known singleton kinds plus Unknown, which wraps
 * any other string. Lookup goes through of(), which searches the known list. Serialization is
 * routed to UiTemplateActionSerializer, which uses of() and raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * An action reference identified by its raw string.
 *
 * Open enum: known kinds are modeled as data-object singletons (safe
 * targets for `when`); values outside this build surface as
 * [Unknown] rather than throwing.
 */
@Serializable(with = UiTemplateActionSerializer::class)
sealed interface UiTemplateAction {
    /**
     * The exact string that of() compares against; each known object's raw equals its own name.
     */
    val raw: String

    data object ApplySetting : UiTemplateAction {
        override val raw: String = "ApplySetting"
    }
    data object DeclineSetting : UiTemplateAction {
        override val raw: String = "DeclineSetting"
    }
    data object UndoSetting : UiTemplateAction {
        override val raw: String = "UndoSetting"
    }
    data object CreateAgent : UiTemplateAction {
        override val raw: String = "CreateAgent"
    }
    data object Connect : UiTemplateAction {
        override val raw: String = "Connect"
    }
    data object OpenRoom : UiTemplateAction {
        override val raw: String = "OpenRoom"
    }
    data object OpenTask : UiTemplateAction {
        override val raw: String = "OpenTask"
    }
    data object SendEmailDraft : UiTemplateAction {
        override val raw: String = "SendEmailDraft"
    }
    data object PublishSite : UiTemplateAction {
        override val raw: String = "PublishSite"
    }
    data object UnpublishSite : UiTemplateAction {
        override val raw: String = "UnpublishSite"
    }

    /**
     * Keeps the unmatched string as given; as a data class, two Unknown values with the same raw
     * are equal.
     */
    data class Unknown(override val raw: String) : UiTemplateAction

    companion object {
        /**
         * A kind left out of this list is never returned by of(), which yields Unknown for its
         * string instead.
         */
        private val known: List<UiTemplateAction> = listOf(
            ApplySetting,
            DeclineSetting,
            UndoSetting,
            CreateAgent,
            Connect,
            OpenRoom,
            OpenTask,
            SendEmailDraft,
            PublishSite,
            UnpublishSite,
        )

        fun getKnown(): List<UiTemplateAction> = known

        /**
         * The match is exact and case-sensitive: "OpenRoom" gives OpenRoom, while "openroom" gives
         * Unknown("openroom").
         */
        fun of(raw: String): UiTemplateAction =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
