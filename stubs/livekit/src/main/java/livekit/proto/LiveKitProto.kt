/*
 * Stand-in for the LiveKit FFI protocol messages (package livekit.proto), generated from the
 * protocol files of LiveKit's native client library; no registry serves them. Only the members
 * 011_livekitmedia uses, read by the stand-in room in life.lifeos.core.livekitffi.
 */
package livekit.proto

/** What a published track carries. */
enum class TrackSource { SOURCE_CAMERA, SOURCE_MICROPHONE, SOURCE_SCREENSHARE }

class TrackPublishOptions(val source: TrackSource)

enum class IceTransportType { TRANSPORT_RELAY }

class IceServer(val urls: List<String>, val username: String?, val password: String?)

/** A null [iceTransportType] leaves every transport allowed. */
class RtcConfig(val iceTransportType: IceTransportType?, val iceServers: List<IceServer>)
