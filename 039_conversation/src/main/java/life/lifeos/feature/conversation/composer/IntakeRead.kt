package life.lifeos.feature.conversation.composer

import life.lifeos.core.featurekit.files.PickedFile

/**
 * A deferred file intake read: [name] is known up front, [read] produces the
 * picked file.
 */
internal class IntakeRead(val name: String, val read: () -> PickedFile)
