@file:JvmName("GenerationDraftKt")

package life.lifeos.feature.studio.model

import life.lifeos.core.contracts.MediaCapability
import life.lifeos.core.contracts.MediaKind
import life.lifeos.core.contracts.MediaModelOption

/**
 * Only the models serving [kind] — chosen models never cross kinds.
 */
fun MediaCapability.choosable(kind: MediaKind): List<MediaModelOption> = models.filter { it.kind == kind }
