/*
 * Describes a queue of pending remote xAPI writes, read in batches of at most limit items and
 * marked sent by their xrqItemId values; each item names its resource, its method and a string
 * identifying the document.
 */
package world.respect.lib.xapi.remotewritequeue

interface XapiRemoteWriteQueue {
    suspend fun getPending(limit: Int): List<XapiRemoteWriteQueueItem>

    suspend fun markSent(ids: List<Long>)
}

data class XapiRemoteWriteQueueItem(
    val xrqItemId: Long,
    val resource: Resource,
    val method: Method,
    val itemId: String,
) {
    enum class Resource { STATEMENTS, ACTIVITY_PROFILE, STATE, AGENT_PROFILE }

    enum class Method { POST, PUT, DELETE }
}
