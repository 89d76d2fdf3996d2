package attributes

/** Public attribute names whose identifier has another name. */
object AttributeAliases {

    /**
     * The public name USER_ATTRIBUTE_UNIQUE_ID maps to the identifier uid.
     */
    val ATTRIBUTE_ALIASES: Map<String, String> = mapOf("USER_ATTRIBUTE_UNIQUE_ID" to "uid")
}
