package life.lifeos.core.contracts

/** Serializes an [AgentSkillsPullJobStatus] as its raw server string. */
object AgentSkillsPullJobStatusSerializer :
    OpenEnumSerializer<AgentSkillsPullJobStatus>("AgentSkillsPullJobStatus", AgentSkillsPullJobStatus::of, { it.raw })
