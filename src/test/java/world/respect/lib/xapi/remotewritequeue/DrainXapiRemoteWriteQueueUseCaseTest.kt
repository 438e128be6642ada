/*
 * Tests DrainXapiRemoteWriteQueueUseCase with an in-memory Queue and two reflective proxy stores
 * standing for the remote and the local XapiResourceLocal. The expected calls show each item's
 * itemId turned back into resource params, the document or statement read from the local store,
 * the same method sent to the remote, and the ids marked sent. Items with nothing stored locally
 * are neither sent nor marked, except DELETE, which needs no document.
 */
package world.respect.lib.xapi.remotewritequeue

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import kotlin.uuid.Uuid
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import world.respect.lib.dataloadstate.DataReadyState
import world.respect.lib.dataloadstate.NoDataLoadedState
import world.respect.lib.xapi.model.XapiAgent
import world.respect.lib.xapi.model.XapiStatement
import world.respect.lib.xapi.model.XapiStatementResult
import world.respect.lib.xapi.remotewritequeue.XapiRemoteWriteQueueItem.Method
import world.respect.lib.xapi.remotewritequeue.XapiRemoteWriteQueueItem.Resource
import world.respect.lib.xapi.resources.XapiActivityProfileResource
import world.respect.lib.xapi.resources.XapiAgentProfileResource
import world.respect.lib.xapi.resources.XapiStateResource
import world.respect.lib.xapi.resources.XapiStatementsResource.GetStatementFormatEnum.EXACT
import world.respect.lib.xapi.resources.XapiStatementsResource.GetStatementParams
import world.respect.lib.xapi.resources.local.XapiResourceLocal

class DrainXapiRemoteWriteQueueUseCaseTest {

    class Queue(private val items: List<XapiRemoteWriteQueueItem>) : XapiRemoteWriteQueue {
        val sent = mutableListOf<Long>()

        /**
         * Returns the first limit items not yet marked, in list order, so repeated drains move
         * forward through the list.
         */
        override suspend fun getPending(limit: Int) = items.filter { it.xrqItemId !in sent }.take(limit)

        override suspend fun markSent(ids: List<Long>) {
            sent += ids
        }
    }

    // get answers from what the store holds; writes are logged
    class Store(private val held: Map<Any, Any> = emptyMap()) : InvocationHandler {
        val calls = mutableListOf<List<Any>>()

        /**
         * Builds a dynamic proxy of the interface backed by this handler, so every nested resource
         * shares one held map and one calls list.
         */
        fun <T> of(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type), this))

        override fun invoke(proxy: Any, method: java.lang.reflect.Method, args: Array<Any>?): Any = when {
            // A call with no arguments is a property getter such as statements or state, answered
            // with a fresh proxy of its return type; suspend methods always get a continuation, so
            // their args are never null.
            args == null -> of(method.returnType)
            // Looks up the params object by equality, which works because the params are data
            // classes; a hit becomes DataReadyState and a miss NoDataLoadedState.
            method.name == "get" -> held[args[0]]?.let { DataReadyState(it) } ?: NoDataLoadedState<Any>()
            else -> calls.add(listOf(method.name) + args.dropLast(1)) // drops the continuation
        }
    }

    private val statement = XapiStatement(Uuid.random())
    private val registration = Uuid.random()
    private val agentJson = """{"objectType":"Agent","mbox":"mailto:a@example.com"}"""
    private val agent = XapiAgent(objectType = "Agent", mbox = "mailto:a@example.com")
    private val activityProfile = XapiActivityProfileResource.SingleDocumentParams("a", "p")
    private val state = XapiStateResource.SingleDocumentParams("a", agent, "s", registration)

    /**
     * Indexed by Resource.ordinal: a statement UUID, then query strings for activity profile,
     * state and agent profile, with the agent as raw JSON, meant to parse back into the same
     * params as activityProfile and state.
     */
    private val itemIds = listOf( // in Resource's order
        statement.id.toString(),
        "activityId=a&profileId=p",
        "activityId=a&agent=$agentJson&stateId=s&registration=$registration",
        "agent=$agentJson&profileId=p",
    )

    /**
     * Ids start at 1 in argument order, so four items get ids 1 to 4.
     */
    private fun queue(vararg items: Pair<Resource, Method>) = Queue(items.mapIndexed { i, (resource, method) ->
        XapiRemoteWriteQueueItem(i + 1L, resource, method, itemIds[resource.ordinal])
    })

    /**
     * Runs the use case once with a fresh remote store and the given local store, empty by
     * default, and returns the remote so its calls can be checked.
     */
    private fun Queue.drain(local: Store = Store()) = Store().also {
        val xapi = XapiResourceLocal::class.java
        runBlocking { DrainXapiRemoteWriteQueueUseCase(this@drain, it.of(xapi), local.of(xapi))() }
    }

    @Test
    fun sendsEachPendingWriteToTheRemoteAndMarksItSent() {
        val queue = queue(
            Resource.STATEMENTS to Method.POST, Resource.ACTIVITY_PROFILE to Method.PUT,
            Resource.STATE to Method.POST, Resource.AGENT_PROFILE to Method.DELETE,
        )
        // The local store holds the EXACT statement result, "{}" for the activity profile and "[]"
        // for the state, and nothing for the agent profile, whose DELETE still goes out.
        val remote = queue.drain(Store(mapOf(
            GetStatementParams(statement.id, EXACT) to XapiStatementResult(listOf(statement)),
            activityProfile to "{}",
            state to "[]",
        )))
        assertEquals(listOf(
            listOf("post", listOf(statement)),
            listOf("put", activityProfile, "{}"),
            listOf("post", state, "[]"),
            listOf("delete", XapiAgentProfileResource.SingleDocumentParams(agent, "p")),
        ), remote.calls)
        assertEquals(listOf(1L, 2L, 3L, 4L), queue.sent)
    }

    @Test
    fun leavesWritesWithNothingStoredLocallyUnmarked() {
        val queue = queue(
            Resource.STATEMENTS to Method.POST, Resource.ACTIVITY_PROFILE to Method.PUT,
            Resource.STATE to Method.PUT, Resource.AGENT_PROFILE to Method.POST,
        )
        // With nothing stored locally, none of these writes has data to send, so the remote sees
        // no call and no id is marked.
        assertEquals(emptyList<Any>(), queue.drain().calls)
        assertEquals(emptyList<Long>(), queue.sent)
    }

    @Test
    fun takesAtMostOneBatchPerCall() {
        val queue = queue(*Array(25) { Resource.STATE to Method.DELETE })
        // Twenty-five DELETE items need no local data; sent sizes of 10, 20 and 25 after three
        // drains show one batch of at most 10 per call, with the last batch taking the 5 left.
        assertEquals(listOf(10, 20, 25), List(3) { queue.drain(); queue.sent.size })
    }
}
