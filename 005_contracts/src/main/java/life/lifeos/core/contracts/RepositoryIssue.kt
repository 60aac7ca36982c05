/*
 * Holds one repository issue as a kotlinx serializable value; decoding requires the seven fields
 * without defaults, while the five nullable fields may be absent and then become null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
public data class RepositoryIssue(
    public val assignees: List<RepositoryActor>,
    @EncodeDefault public val author: RepositoryActor? = null,
    @EncodeDefault public val body: String? = null,
    @EncodeDefault public val confidential: Boolean? = null,
    public val id: String,
    public val labels: List<String>,
    @EncodeDefault public val milestoneId: String? = null,
    public val nativeUrl: String,
    public val number: Long,
    public val state: String,
    public val title: String,
    @EncodeDefault public val updatedAt: String? = null,
)
