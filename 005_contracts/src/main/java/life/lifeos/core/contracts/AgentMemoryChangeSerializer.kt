/*
 * Builds the JSON union serializer for AgentMemoryChange, keyed by an "operation" field whose
 * "replace", "remove" and "clear" values pick the matching payload serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.json.JsonElement

object AgentMemoryChangeSerializer : DiscriminatedUnionSerializer<AgentMemoryChange>(
    serialName = "AgentMemoryChange",
    discriminator = "operation",
    variants = listOf(
        UnionVariant.payload("replace", AgentMemoryChangeReplace::class, AgentMemoryChangeReplace.serializer()),
        UnionVariant.payload("remove", AgentMemoryChangeRemove::class, AgentMemoryChangeRemove.serializer()),
        UnionVariant.payload("clear", AgentMemoryChangeClear::class, AgentMemoryChangeClear.serializer())
    ),
    unknown = { AgentMemoryChange.Unknown(it) },
    unknownRaw = { (it as? AgentMemoryChange.Unknown)?.raw }
)
