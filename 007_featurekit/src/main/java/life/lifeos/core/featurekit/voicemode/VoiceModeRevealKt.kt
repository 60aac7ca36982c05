@file:JvmName("VoiceModeRevealKt")

package life.lifeos.core.featurekit.voicemode

import life.lifeos.core.navigation.Navigator
import life.lifeos.core.voicemode.VoiceModeCenter

/** Brings the chat of this center's active call to the front. */
internal fun VoiceModeCenter.reveal(navigator: Navigator?): Boolean =
    VoiceModeReveal.reveal(state.value, navigator, ::collapse)
