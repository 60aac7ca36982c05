/*
 * Serializes TaskSourceAgentProjection using the "kind" field: "mcp" and "skill" pick their
 * payload serializers, one lambda wraps other input in Unknown, and the other returns raw only
 * from Unknown.
 */
package life.lifeos.core.contracts

object TaskSourceAgentProjectionSerializer :
    DiscriminatedUnionSerializer<TaskSourceAgentProjection>(
        "TaskSourceAgentProjection",
        "kind",
        listOf(
            UnionVariant.payload("mcp", TaskSourceAgentProjectionMcp::class, TaskSourceAgentProjectionMcp.serializer()),
            UnionVariant.payload("skill", TaskSourceAgentProjectionSkill::class, TaskSourceAgentProjectionSkill.serializer()),
        ),
        { TaskSourceAgentProjection.Unknown(it) },
        { (it as? TaskSourceAgentProjection.Unknown)?.raw },
    )
