package life.lifeos.feature.callscreen

/** Ids of the answer buttons: reject, accept with audio only, and accept. */
class AnswerButtonIds(val reject: String, val acceptAudio: String, val accept: String)
