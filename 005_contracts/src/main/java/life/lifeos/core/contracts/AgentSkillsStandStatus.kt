/*
 * Serializable snapshot comparing a stand's active commit with its latest commit, plus an update
 * flag and the time of the last check.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * The three nullable fields marked EncodeDefault are written out even when they hold their null
 * default.
 */
@Serializable
data class AgentSkillsStandStatus(
    @EncodeDefault val activeCommit: String? = null,
    @EncodeDefault val activeCommitDate: String? = null,
    val hasUpdate: Boolean,
    val lastCheckedAt: String,
    val latestCommit: String,
    @EncodeDefault val latestCommitDate: String? = null,
    val stand: String,
)
