/*
 * Serializable link record: kind, linkId and isDefault are required, while the other fields may be
 * absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * integrationId and integrationName are encoded even when null, while other defaulted fields may
 * be omitted.
 */
@Serializable
public data class RoomInfoExternalAgent(
    public val inboundOnly: Boolean? = null,
    @EncodeDefault
    public val integrationId: String? = null,
    @EncodeDefault
    public val integrationName: String? = null,
    public val isDefault: Boolean,
    public val kind: HermesIntegrationKind,
    public val linkId: String,
    public val outboundPaused: Boolean? = null,
)
