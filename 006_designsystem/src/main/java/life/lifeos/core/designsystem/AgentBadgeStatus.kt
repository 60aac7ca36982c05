package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/**
 * What an agent is doing — or the lack of it — as a glyph, a colour and a word, all of which must
 * agree, so that no status is told by colour alone.
 */
enum class AgentBadgeStatus {
    Idle,
    Thinking,
    Writing,
    Searching,
    Reading,
    Counting,
    Waiting,

    /**
     * Finished and holding something back — a question, an approval. Distinct from [Idle]
     * deliberately: a passive and an active terminal state must not share one look.
     */
    NeedsYou,

    Error,
    Off,
    ;

    /**
     * Each mapping below is an exhaustive when with no else branch. A newly added status fails to
     * compile until it is given a glyph, a label and a fill.
     */
    internal val glyph: IconName
        get() = when (this) {
            Idle -> IconName.AGENT_FACE
            Thinking -> IconName.LIGHTBULB
            Writing -> IconName.MESSAGE_TEXT
            Searching -> IconName.SEARCH
            Reading -> IconName.BOOK
            Counting -> IconName.PERCENT
            Waiting -> IconName.TIMER
            NeedsYou -> IconName.BELL
            Error -> IconName.ALERT_TRIANGLE
            Off -> IconName.POWER
        }

    /** The string key naming this status. */
    internal val label
        get() = when (this) {
            Idle -> StringKeys.agentsStatusReady
            Thinking -> StringKeys.nativeRoomListAgentThinking
            Writing -> StringKeys.nativeRoomListAgentTyping
            Searching -> StringKeys.chatExecutionActivitySearching
            Reading -> StringKeys.chatExecutionActivityReading
            Counting -> StringKeys.nativeRoomListAgentTool
            Waiting -> StringKeys.messengerRowAwaitingReply
            NeedsYou -> StringKeys.chatExecutionStatusAwaitingInput
            Error -> StringKeys.repositoriesNativeStateFailure
            Off -> StringKeys.nativeSkillsStateDisabled
        }

    /**
     * Read-only composable: resolving the colour emits no UI, so it can be read from any
     * composable.
     */
    val fill: Color
        @Composable @ReadOnlyComposable
        get() = when (this) {
            Idle -> Palette.statusSuccess
            // All six in-progress states share one colour, so only the glyph and the label tell
            // them apart.
            Thinking, Writing, Searching, Reading, Counting, Waiting -> Palette.statusInfo
            NeedsYou -> Palette.agentNeedsYou
            Error -> Palette.statusDanger
            Off -> Palette.textMuted
        }
}
