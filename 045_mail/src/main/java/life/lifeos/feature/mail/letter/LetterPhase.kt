package life.lifeos.feature.mail.letter

import life.lifeos.core.network.ApiError
import life.lifeos.core.webisland.OfflineBundle

/** Phases of loading a letter. */
sealed interface LetterPhase {

    data object Loading : LetterPhase

    /** The letter resolved to an [OfflineBundle]. */
    data class Ready(val bundle: OfflineBundle) : LetterPhase

    /**
     * Carries no ApiError, so it stays distinct from Failed.
     */
    data object Missing : LetterPhase

    /** Loading failed with [error]. */
    data class Failed(val error: ApiError) : LetterPhase
}
