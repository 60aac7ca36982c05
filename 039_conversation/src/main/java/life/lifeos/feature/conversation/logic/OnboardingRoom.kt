/*
 * Turns onboarding state, room info and running executions into render decisions; consent is the
 * shared gate that both feedEnd and composer consult first, so the end slot and the composer are
 * decided by the same test.
 */
package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.OnboardingStage
import life.lifeos.core.contracts.OnboardingState
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.sync.isBusy

/**
 * Pure placement rules for the onboarding room: the consent prompt, the timeline's end
 * content, and the composer's state.
 */
object OnboardingRoom {
    /**
     * The onboarding state while a consent is presentable: the account's onboarding state is
     * in consent AND this is the main room.
     */
    fun consent(onboarding: OnboardingState?, room: RoomInfo?): OnboardingState? {
        val onboarding = onboarding ?: return null
        // A null room fails this check too, so no consent is presented without room info.
        if (room?.purpose != RoomInfoPurpose.Main) return null
        if (onboarding.stage != OnboardingStage.Consent) return null
        return onboarding
    }

    /**
     * The end slot's single content decision: the consent prompt while a consent is presentable
     * and not declined (nothing once declined), otherwise the typing end while the main room
     * awaits its first turn and no execution is busy. Null means nothing renders.
     */
    fun feedEnd(
        onboarding: OnboardingState?,
        room: RoomInfo?,
        executions: Collection<RoomExecution>,
    ): OnboardingFeedEnd? {
        val consent = consent(onboarding, room)
        // A declined consent returns null here without falling through, so the typing end never
        // shows while the onboarding is in its consent stage in the main room.
        if (consent != null) return if (!consent.declined) OnboardingFeedEnd.Consent else null
        val awaitingFirstWord = onboarding?.awaitingFirstTurn == true &&
            room?.purpose == RoomInfoPurpose.Main
        // Example: awaiting the first turn in the main room with one busy execution gives null;
        // with none busy, or an empty collection, it gives Typing.
        val typing = awaitingFirstWord && executions.none { it.status.isBusy }
        return if (typing) OnboardingFeedEnd.Typing else null
    }

    /** The composer slot's single content decision. */
    fun composer(onboarding: OnboardingState?, room: RoomInfo?): OnboardingComposer {
        val consent = consent(onboarding, room) ?: return OnboardingComposer.Shown
        return if (consent.declined) OnboardingComposer.Declined else OnboardingComposer.Hidden
    }
}
