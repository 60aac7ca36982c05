package life.lifeos.core.contracts

/** Wire serializer for [PersonFaceRecognitionStatus]. */
public object PersonFaceRecognitionStatusSerializer : OpenEnumSerializer<PersonFaceRecognitionStatus>(
    serialName = "PersonFaceRecognitionStatus",
    decode = PersonFaceRecognitionStatus.Companion::of,
    rawOf = { it.raw },
)
