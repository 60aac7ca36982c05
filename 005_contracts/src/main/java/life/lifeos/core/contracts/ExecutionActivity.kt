/*
 * Maps the activity tokens exchanged as plain strings to Kotlin values: each named activity is a
 * singleton object with a fixed token, and any other string becomes an Unknown that carries the
 * token unchanged, so every token can be represented and written back as the same string. Decoding
 * goes through of, which scans known, and encoding reads raw. The Serializable annotation sends
 * kotlinx serialization through ExecutionActivitySerializer rather than a generated serializer. A
 * new activity needs both its object and an entry in known, or its token decodes as Unknown.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Execution activity words. Wire is the string [raw].
 * Tokens that match none of [known] are kept verbatim as [Unknown].
 */
@Serializable(with = ExecutionActivitySerializer::class)
public sealed interface ExecutionActivity {
    /**
     * Exact, case-sensitive token compared by of; the tokens of the known objects are lower
     * snake_case and must stay distinct, since a duplicate would make of return only the earlier
     * object in known.
     */
    public val raw: String

    /**
     * Data objects get equality by type and a readable toString, so a decoded Thinking is the same
     * value as the constant and works directly in when branches.
     */
    public data object Thinking : ExecutionActivity {
        override val raw: String get() = "thinking"
    }

    public data object Searching : ExecutionActivity {
        override val raw: String get() = "searching"
    }

    public data object Reading : ExecutionActivity {
        override val raw: String get() = "reading"
    }

    public data object Writing : ExecutionActivity {
        override val raw: String get() = "writing"
    }

    public data object GeneratingImage : ExecutionActivity {
        override val raw: String get() = "generating_image"
    }

    public data object GeneratingVideo : ExecutionActivity {
        override val raw: String get() = "generating_video"
    }

    public data object UsingTool : ExecutionActivity {
        override val raw: String get() = "using_tool"
    }

    public data object WorkingWithMemory : ExecutionActivity {
        override val raw: String get() = "working_with_memory"
    }

    public data object ReadingSkill : ExecutionActivity {
        override val raw: String get() = "reading_skill"
    }

    public data object ListingSkills : ExecutionActivity {
        override val raw: String get() = "listing_skills"
    }

    public data object ManagingSkill : ExecutionActivity {
        override val raw: String get() = "managing_skill"
    }

    public data object WorkingInTerminal : ExecutionActivity {
        override val raw: String get() = "working_in_terminal"
    }

    public data object WorkingWithProcesses : ExecutionActivity {
        override val raw: String get() = "working_with_processes"
    }

    public data object PreparingAgent : ExecutionActivity {
        override val raw: String get() = "preparing_agent"
    }

    public data object RetryingModel : ExecutionActivity {
        override val raw: String get() = "retrying_model"
    }

    public data object ViewingPage : ExecutionActivity {
        override val raw: String get() = "viewing_page"
    }

    public data object Clicking : ExecutionActivity {
        override val raw: String get() = "clicking"
    }

    public data object Typing : ExecutionActivity {
        override val raw: String get() = "typing"
    }

    public data object Scrolling : ExecutionActivity {
        override val raw: String get() = "scrolling"
    }

    public data object InspectingPage : ExecutionActivity {
        override val raw: String get() = "inspecting_page"
    }

    public data object SigningIn : ExecutionActivity {
        override val raw: String get() = "signing_in"
    }

    public data object EnteringCode : ExecutionActivity {
        override val raw: String get() = "entering_code"
    }

    public data object AskingOwner : ExecutionActivity {
        override val raw: String get() = "asking_owner"
    }

    public data object OfferingConnection : ExecutionActivity {
        override val raw: String get() = "offering_connection"
    }

    public data object CheckingTools : ExecutionActivity {
        override val raw: String get() = "checking_tools"
    }

    /**
     * Also the last entry of known; an object declared here but left out of that list still
     * encodes through raw, but its token would then decode as Unknown("building_card"), which does
     * not equal the object.
     */
    public data object BuildingCard : ExecutionActivity {
        override val raw: String get() = "building_card"
    }

    /** Token that matches none of the known activities, kept verbatim. */
    public data class Unknown(override val raw: String) : ExecutionActivity

    /**
     * The companion holds the lookup table and the decoding entry point shared by all values.
     */
    public companion object {
        /**
         * Lookup table for of, holding all 26 objects above exactly once and never Unknown, so
         * Unknown cannot be produced from this list. The search is linear and case-sensitive:
         * of("clicking") returns Clicking, while of("Clicking") matches nothing and returns
         * Unknown("Clicking"), whose raw is still "Clicking".
         */
        public val known: List<ExecutionActivity> =
            listOf(
                Thinking,
                Searching,
                Reading,
                Writing,
                GeneratingImage,
                GeneratingVideo,
                UsingTool,
                WorkingWithMemory,
                ReadingSkill,
                ListingSkills,
                ManagingSkill,
                WorkingInTerminal,
                WorkingWithProcesses,
                PreparingAgent,
                RetryingModel,
                ViewingPage,
                Clicking,
                Typing,
                Scrolling,
                InspectingPage,
                SigningIn,
                EnteringCode,
                AskingOwner,
                OfferingConnection,
                CheckingTools,
                BuildingCard,
            )

        /** Resolve a wire token, keeping unknown ones verbatim as [Unknown]. */
        public fun of(raw: String): ExecutionActivity = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
