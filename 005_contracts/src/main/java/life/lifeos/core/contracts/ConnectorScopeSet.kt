/*
 * Represents a connector's scope set as one of three known values or Unknown, each carrying the
 * raw string that of maps back to a value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = ConnectorScopeSetSerializer::class)
sealed interface ConnectorScopeSet {
    val raw: kotlin.String

    data object Read : ConnectorScopeSet { override val raw = "read" }
    data object ReadSend : ConnectorScopeSet { override val raw = "read_send" }
    data object ReadSendManage : ConnectorScopeSet { override val raw = "read_send_manage" }

    data class Unknown(override val raw: kotlin.String) : ConnectorScopeSet

    companion object {
        /**
         * of scans this list, so of("read_send") gives ReadSend and of("admin") gives
         * Unknown("admin").
         */
        val known = listOf(Read, ReadSend, ReadSendManage)

        // Values not in the known list are kept as Unknown instead of failing.
        fun of(raw: kotlin.String): ConnectorScopeSet = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
