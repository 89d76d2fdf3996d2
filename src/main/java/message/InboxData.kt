/*
 * Groups inbox messages with the app id they belong to.
 */
package message

data class InboxData(
    val appId: String,
    val messages: List<InboxMessage>,
)
