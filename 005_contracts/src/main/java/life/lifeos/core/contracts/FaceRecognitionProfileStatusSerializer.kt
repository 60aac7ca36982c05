/*
 * Converts profile statuses to and from their raw wire strings; of turns unrecognised strings into
 * Unknown.
 */
package life.lifeos.core.contracts

public object FaceRecognitionProfileStatusSerializer : OpenEnumSerializer<FaceRecognitionProfileStatus>(
  serialName = "FaceRecognitionProfileStatus",
  decode = FaceRecognitionProfileStatus.Companion::of,
  rawOf = FaceRecognitionProfileStatus::raw,
)
