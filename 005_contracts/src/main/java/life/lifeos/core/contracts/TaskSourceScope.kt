/*
 * A task source scope is either Personal or Unknown, encoded by a custom serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = TaskSourceScopeSerializer::class)
public sealed interface TaskSourceScope {
    public data object Personal : TaskSourceScope

    /**
     * Keeps the scope as untyped JSON.
     */
    public data class Unknown(public val raw: JsonElement) : TaskSourceScope

    public companion object
}
