package life.lifeos.feature.conversation.voicemode

import kotlin.Unit
import life.lifeos.core.featurekit.AppServices
import life.lifeos.feature.conversation.composer.ComposerStop

/**
 * The voice panel's seams into the shell, arriving together as one bundle.
 * Every seam is optional and defaults to null.
 */
internal class VoicePanelHost(
    val stop: ComposerStop? = null,
    val openRequest: (() -> Unit)? = null,
    val sight: VoiceSightHost? = null,
    val services: AppServices? = null,
)
