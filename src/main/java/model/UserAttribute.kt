package model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A user attribute to track: [value] is any supported value; in JSON it is written as its text.
 */
@Serializable
data class UserAttribute(
    val name: String,
    @Serializable(with = ValueAsTextSerializer::class) val value: Any,
    val type: AttributeType,
)

/** Writes any value as its text; read back as text. */
object ValueAsTextSerializer : KSerializer<Any> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("AttributeValue", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Any) {
        // Written with toString, e.g. 42 becomes "42", so the JSON text alone does not carry the
        // type.
        encoder.encodeString(value.toString())
    }

    /**
     * Always returns a String, so a decoded value does not keep its original type; the type field
     * tells what it was.
     */
    override fun deserialize(decoder: Decoder): Any = decoder.decodeString()
}
