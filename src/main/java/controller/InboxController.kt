/*
 * Passes inbox calls straight to the repository: reading all messages or those with a tag, marking
 * a message clicked by its id, adding one (returning the repository's Long), and deleting every
 * message.
 */
package controller

import message.InboxMessage
import repository.InboxRepository

class InboxController(private val repository: InboxRepository) {

    fun getAllMessages(): List<InboxMessage> = repository.getAllMessages()

    fun getMessagesByTag(tag: String): List<InboxMessage> = repository.getMessagesByTag(tag)

    fun trackMessageClicked(message: InboxMessage) {
        repository.markClicked(message.id)
    }

    fun addMessage(message: InboxMessage): Long = repository.addMessage(message)

    fun clearData() {
        repository.deleteAllMessages()
    }
}
