package life.lifeos.core.artifacts

import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Settings for trimming the shared artifact cache: the byte limit, the background scope,
 * the logger and the optional keep window. Limits are absolute bytes.
 */
class ArtifactCachePolicy(
    val limit: () -> Long = { ArtifactCacheTrim.DEFAULT_LIMIT_BYTES },
    val background: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    val logger: Logger = Logger("artifacts", MemoryLogSink()),
    val keep: () -> Long? = { null }
)
