package life.lifeos.core.shell

import life.lifeos.core.network.AccessTokenProvider
import life.lifeos.core.network.HTTPTransport
import life.lifeos.core.network.RequestFactory
import life.lifeos.core.network.ServerClock
import life.lifeos.core.network.UpgradeMonitor

/** The parts an authorized API client is built from. */
internal class ApiParts(
    val transport: HTTPTransport,
    val factory: RequestFactory,
    val tokens: AccessTokenProvider,
    val upgrade: UpgradeMonitor,
    /** The estimate of server time handed to the client. */
    val serverClock: ServerClock = ServerClock(),
)
