/*
 * Combines the mini bar's own visibility rule with the call-screen flags into one decision.
 */
package life.lifeos.feature.callscreen

import life.lifeos.core.featurekit.voicemode.showsMini
import life.lifeos.core.navigation.Route
import life.lifeos.core.voicemode.VoiceModeState

/**
 * Holds no state; the result depends only on the four arguments.
 */
public object VoiceModeBarPolicy {

    /** 迷你条可见,且通话未最小化、也没有在别处托管时才显示。 */
    public fun shows(
        state: VoiceModeState,
        front: Route?,
        callMinimized: Boolean,
        hostedElsewhere: Boolean,
    ): Boolean = state.showsMini(front) && !callMinimized && !hostedElsewhere
}
