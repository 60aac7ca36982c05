/*
 * Describes who a mention can target; each kind derives a kind-prefixed id and the @-token to
 * insert, with All and AllAgents returning fixed values.
 */
package life.lifeos.feature.conversation.logic

sealed interface MentionCandidate {
    val id: String
    val token: String

    data class Person(
        val personId: String,
        val name: String,
        val handle: String?,
        val avatarRevision: String?,
    ) : MentionCandidate {
        /**
         * The kind prefix keeps ids of different candidate kinds distinct even when their raw ids
         * are the same.
         */
        override val id: String
            get() = "person-$personId"
        override val token: String
            get() = "@${handle ?: name}"
    }

    data class Agent(
        val agentId: String,
        val name: String,
    ) : MentionCandidate {
        override val id: String
            get() = "agent-$agentId"
        override val token: String
            get() = "@$name"
    }

    data class External(
        val linkId: String,
        val name: String,
        val label: String,
        val seed: String,
    ) : MentionCandidate {
        override val id: String
            get() = "external-$linkId"
        override val token: String
            get() = "@$name"
    }

    data object All : MentionCandidate {
        override val id: String
            get() = "all"
        override val token: String
            get() = StoredMentions.allToken
    }

    data object AllAgents : MentionCandidate {
        override val id: String
            get() = "agents"
        /**
         * Unlike All, this token is a literal here, not read from StoredMentions.
         */
        override val token: String
            get() = "@\u0430\u0433\u0435\u043d\u0442\u044b"
    }
}
