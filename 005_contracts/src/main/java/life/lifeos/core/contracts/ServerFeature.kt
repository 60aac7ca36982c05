/*
 * Models feature identifiers as a sealed set of singleton cases, each tied to one fixed raw
 * string, plus an Unknown case that carries any other string. The companion's known list and its
 * of function map a raw string back to a case, returning the matching singleton when one exists.
 * Serialization uses ServerFeatureSerializer instead of a generated serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = ServerFeatureSerializer::class)
public sealed interface ServerFeature {
    /**
     * This is the identifier that of matches against, with exact and case-sensitive comparison, so
     * of("VoiceMode") gives Unknown("VoiceMode") rather than VoiceMode.
     */
    public val raw: String

    /**
     * Each case below is a data object, so its equality comes from its type, and its raw string
     * matters only when looking it up through of.
     */
    public data object SavedPlaceholder : ServerFeature {
        override val raw: String = "savedPlaceholder"
    }

    public data object TelegramMediaStream : ServerFeature {
        override val raw: String = "telegramMediaStream"
    }

    public data object UploadSessions : ServerFeature {
        override val raw: String = "uploadSessions"
    }

    public data object TelegramLargeUploads : ServerFeature {
        override val raw: String = "telegramLargeUploads"
    }

    public data object SavedExports : ServerFeature {
        override val raw: String = "savedExports"
    }

    public data object TelegramAccountSend : ServerFeature {
        override val raw: String = "telegramAccountSend"
    }

    public data object TelegramImports : ServerFeature {
        override val raw: String = "telegramImports"
    }

    public data object SavedFiles : ServerFeature {
        override val raw: String = "savedFiles"
    }

    public data object VoiceMode : ServerFeature {
        override val raw: String = "voiceMode"
    }

    public data object VideoPosters : ServerFeature {
        override val raw: String = "videoPosters"
    }

    public data object AgentImagesFitted : ServerFeature {
        override val raw: String = "agentImagesFitted"
    }

    public data object AccountPreferences : ServerFeature {
        override val raw: String = "accountPreferences"
    }

    public data object AgentCapabilityRequest : ServerFeature {
        override val raw: String = "agentCapabilityRequest"
    }

    public data object TelegramForumTopics : ServerFeature {
        override val raw: String = "telegramForumTopics"
    }

    public data object TelegramForumTopicsManage : ServerFeature {
        override val raw: String = "telegramForumTopicsManage"
    }

    public data object LocationCardV2 : ServerFeature {
        override val raw: String = "locationCardV2"
    }

    public data object ClientMetrics : ServerFeature {
        override val raw: String = "clientMetrics"
    }

    public data object QaWipeAllAccounts : ServerFeature {
        override val raw: String = "qaWipeAllAccounts"
    }

    public data object AgentIntegrations : ServerFeature {
        override val raw: String = "agentIntegrations"
    }

    public data object AgentIntegrationGroups : ServerFeature {
        override val raw: String = "agentIntegrationGroups"
    }

    public data object Onboarding : ServerFeature {
        override val raw: String = "onboarding"
    }

    public data object MailByAgent : ServerFeature {
        override val raw: String = "mailByAgent"
    }

    /**
     * Holds any string that of cannot match. Building one directly with a known string still gives
     * a different value, so Unknown("voiceMode") is not equal to VoiceMode.
     */
    public data class Unknown(
        override val raw: String,
    ) : ServerFeature

    public companion object {
        /**
         * of scans this list from front to back and returns the first match. A case that is
         * declared but not listed here can never come out of of, because its string falls through
         * to Unknown. For example, of("mailByAgent") checks all 22 entries before it matches the
         * last one.
         */
        public val known: List<ServerFeature> = listOf(
            SavedPlaceholder,
            TelegramMediaStream,
            UploadSessions,
            TelegramLargeUploads,
            SavedExports,
            TelegramAccountSend,
            TelegramImports,
            SavedFiles,
            VoiceMode,
            VideoPosters,
            AgentImagesFitted,
            AccountPreferences,
            AgentCapabilityRequest,
            TelegramForumTopics,
            TelegramForumTopicsManage,
            LocationCardV2,
            ClientMetrics,
            QaWipeAllAccounts,
            AgentIntegrations,
            AgentIntegrationGroups,
            Onboarding,
            MailByAgent,
        )

        // Falls back to Unknown for any raw value not in the known list.
        public fun of(raw: String): ServerFeature =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
