/*
 * Pairs a media kind, id and capability with the callback that receives an accepted job and its
 * draft.
 */
package life.lifeos.feature.studio.model

import life.lifeos.core.contracts.MediaCapability
import life.lifeos.core.contracts.MediaJob
import life.lifeos.core.contracts.MediaKind

public class LaunchTarget(
    public val kind: MediaKind,
    public val id: String,
    public val capability: MediaCapability,
    public val onAccepted: (MediaJob, GenerationDraft) -> Unit,
)
