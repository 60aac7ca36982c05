package life.lifeos.feature.telegramchat.model

import life.lifeos.core.featurekit.composer.VoiceCapture
import life.lifeos.feature.telegramchat.logic.VoiceWaves

/**
 * A captured voice note together with its [waves].
 */
public class VoiceRecording(public val capture: VoiceCapture, public val waves: VoiceWaves)
