package model

/** Kind of a user attribute value. */
enum class AttributeType {
    /**
     * Goes with UserAttribute, whose value is written to JSON as text whatever its type.
     */
    GENERAL,
    STRING,
    INTEGER,
    LONG,
    DOUBLE,
    FLOAT,
    BOOLEAN,
    ARRAY,
    OBJECT,
    TIMESTAMP,
    LOCATION,
}
