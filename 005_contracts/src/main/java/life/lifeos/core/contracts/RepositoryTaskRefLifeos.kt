package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Task tracked in LifeOS. */
@Serializable
public data class RepositoryTaskRefLifeos(@SerialName("taskId") val taskId: String) : RepositoryTaskRef
