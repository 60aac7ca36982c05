/*
 * Serializable kotlinx input that groups a client request id, nested credentials, a host, a name
 * and a port, where the port is held as a Double.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class CreateBrowserEgressDeviceInput(
    val clientRequestId: String,
    val credentials: CreateBrowserEgressDeviceInputCredentials,
    val host: String,
    val name: String,
    val port: Double,
)
