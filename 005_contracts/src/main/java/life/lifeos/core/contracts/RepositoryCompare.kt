/*
 * Serializable result of comparing a source against a target, each named by a binding id and a
 * commit, with a diff page and an empty flag.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes existingChangeRequest appear in the output as null when left at its default,
 * instead of being omitted.
 */
@Serializable
public data class RepositoryCompare(
    @SerialName("diff")
    public val diff: RepositoryDiffPage,
    @SerialName("empty")
    public val empty: Boolean,
    @SerialName("existingChangeRequest")
    @EncodeDefault
    public val existingChangeRequest: RepositoryChangeRequest? = null,
    @SerialName("sourceBindingId")
    public val sourceBindingId: String,
    @SerialName("sourceCommit")
    public val sourceCommit: String,
    @SerialName("targetBindingId")
    public val targetBindingId: String,
    @SerialName("targetCommit")
    public val targetCommit: String,
)
