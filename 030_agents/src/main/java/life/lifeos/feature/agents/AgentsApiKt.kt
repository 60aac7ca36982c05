/*
 * Derives an AgentSummary from an AgentDetail by copying the eight fields they share, and builds a
 * new object on every access.
 */
@file:JvmName("AgentsApiKt")

package life.lifeos.feature.agents

import life.lifeos.core.contracts.AgentDetail
import life.lifeos.core.contracts.AgentSummary

/** The summary of a [life.lifeos.core.contracts.AgentDetail]. */
public val AgentDetail.summary: AgentSummary
    get() {
        // Any AgentDetail field not named here is left out of the summary.
        return AgentSummary(
            createdAt = this.createdAt,
            deletedAt = this.deletedAt,
            errorCode = this.errorCode,
            id = this.id,
            name = this.name,
            revision = this.revision,
            roomId = this.roomId,
            status = this.status,
        )
    }
