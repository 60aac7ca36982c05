package life.lifeos.core.contracts

/** Wire serializer for [PersonFaceRecognitionStatus]. */
public object PersonFaceRecognitionStatusSerializer : OpenEnumSerializer<PersonFaceRecognitionStatus>(
    name = "PersonFaceRecognitionStatus",
    decode = PersonFaceRecognitionStatus.Companion::of,
    encode = { it.raw },
)
