package life.lifeos.core.voicemode

/** Odanın desteklemediği bir voice RPC'si çağrıldığında fırlatılır. */
class VoiceRpcUnsupported(method: String) : Exception("voice_rpc_unsupported:$method")
