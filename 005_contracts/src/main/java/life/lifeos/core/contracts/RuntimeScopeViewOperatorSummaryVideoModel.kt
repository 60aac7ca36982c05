/*
 * Holds one serializable video entry: its availability, id, title, an optional provider and a
 * source encoded through a dedicated serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * With its null default, provider may be absent from decoded input, while source, lacking a
 * default, must always be present.
 */
@Serializable
public data class RuntimeScopeViewOperatorSummaryVideoModel(
    public val available: Boolean,
    public val id: String,
    public val provider: GroupInvitationRoom? = null,
    @Serializable(with = MediaCapabilityVideoDefaultSourceSerializer::class)
    public val source: MediaCapabilityVideoDefaultSource,
    public val title: String,
)
