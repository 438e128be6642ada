/*
 * Replays pending entries from an xAPI remote write queue against a remote xAPI resource, taking
 * document contents from the local data source. Each queue item names a resource kind and, for
 * document resources, a method. Its itemId is either a statement UUID or a query string that is
 * parsed into single-document parameters. POST and PUT read the current local copy and send it,
 * while DELETE sends only the parameters. An item is marked sent only after its remote call
 * returns, so an item skipped for lack of local data, or whose call throws, is left unmarked.
 */
package world.respect.lib.xapi.remotewritequeue

import io.ktor.http.parseQueryString
import kotlin.uuid.Uuid
import kotlinx.serialization.json.Json
import world.respect.lib.dataloadstate.ext.dataOrNull
import world.respect.lib.xapi.resources.XapiActivityProfileResource
import world.respect.lib.xapi.resources.XapiAgentProfileResource
import world.respect.lib.xapi.resources.XapiResource
import world.respect.lib.xapi.resources.XapiStateResource
import world.respect.lib.xapi.resources.XapiStatementsResource
import world.respect.lib.xapi.resources.local.XapiResourceLocal

/**
 * Keeps no state between calls; each invocation works only from what getPending returns at that
 * moment.
 */
class DrainXapiRemoteWriteQueueUseCase(
    private val xapiRemoteWriteQueue: XapiRemoteWriteQueue,
    private val remoteDataSource: XapiResource,
    private val localDataSource: XapiResourceLocal,
    private val json: Json = Json.Default,
) {

    /**
     * Items run one after another in list order; an exception from any call ends the whole pass,
     * leaving that item and every later one in the batch unmarked.
     */
    suspend operator fun invoke() {
        xapiRemoteWriteQueue.getPending(DEFAULT_BATCH_SIZE).forEach { queueItem ->

            when(queueItem.resource)  {

                // Uuid.parse throws on an itemId that is not a valid UUID. A statement missing
                // from the local store makes this item return early without being marked.
                XapiRemoteWriteQueueItem.Resource.STATEMENTS -> {
                    val statement = localDataSource.statements.get(
                        XapiStatementsResource.GetStatementParams(
                            statementId = Uuid.parse(queueItem.itemId),
                            format = XapiStatementsResource.GetStatementFormatEnum.EXACT,
                        )
                    ).dataOrNull()?.statements?.firstOrNull() ?: return@forEach
                    // Each statement is posted as its own one-element list, so a batch of ten
                    // statement items makes ten remote posts.
                    remoteDataSource.statements.post(
                        listOf(statement)
                    )
                    xapiRemoteWriteQueue.markSent(
                        listOf(queueItem.xrqItemId)
                    )
                }

                XapiRemoteWriteQueueItem.Resource.ACTIVITY_PROFILE -> {
                    // itemId is read as a URL query string whose pairs become the document
                    // parameters; unlike the state and agent-profile branches, no Json instance is
                    // passed here.
                    val singleDocumentParams =  XapiActivityProfileResource.SingleDocumentParams
                        .fromParameters(
                            parseQueryString(queueItem.itemId)
                        )

                    // Here each method marks its item sent inside its own branch, whereas the
                    // state and agent-profile branches share one markSent after the when.
                    when(queueItem.method) {
                        XapiRemoteWriteQueueItem.Method.POST -> {
                            val localRecord = localDataSource.activityProfile.get(
                                params = singleDocumentParams
                            ).dataOrNull() ?: return@forEach

                            // POST and PUT differ only in which remote call receives the same
                            // local document.
                            remoteDataSource.activityProfile.post(
                                params = singleDocumentParams,
                                document = localRecord
                            )
                            xapiRemoteWriteQueue.markSent(
                                listOf(queueItem.xrqItemId)
                            )
                        }

                        XapiRemoteWriteQueueItem.Method.PUT -> {
                            val localRecord = localDataSource.activityProfile.get(
                                params = singleDocumentParams
                            ).dataOrNull() ?: return@forEach

                            remoteDataSource.activityProfile.put(
                                params = singleDocumentParams,
                                document = localRecord
                            )
                            xapiRemoteWriteQueue.markSent(
                                listOf(queueItem.xrqItemId)
                            )
                        }

                        // DELETE never consults the local store, so it goes ahead even when the
                        // local document no longer exists.
                        XapiRemoteWriteQueueItem.Method.DELETE -> {
                            remoteDataSource.activityProfile.delete(
                                params = singleDocumentParams
                            )
                            xapiRemoteWriteQueue.markSent(
                                listOf(queueItem.xrqItemId)
                            )
                        }
                    }
                }

                XapiRemoteWriteQueueItem.Resource.STATE -> {
                    // Parameters are parsed with the injected Json, which defaults to
                    // Json.Default.
                    val params = XapiStateResource.SingleDocumentParams.fromParameters(
                        parameters = parseQueryString(queueItem.itemId), json = json
                    )

                    // DELETE reads nothing locally, as the local document is expected to be gone;
                    // POST and PUT skip an item with no local document, leaving it unmarked.
                    val localItem = if (queueItem.method == XapiRemoteWriteQueueItem.Method.DELETE) ""
                    else localDataSource.state.get(
                        params = params
                    ).dataOrNull() ?: return@forEach

                    when (queueItem.method) {
                        XapiRemoteWriteQueueItem.Method.POST -> {
                            remoteDataSource.state.post(
                                params = params,
                                document = localItem,
                            )
                        }

                        XapiRemoteWriteQueueItem.Method.DELETE -> {
                            // The placeholder localItem is never sent, because DELETE passes only
                            // the parameters.
                            remoteDataSource.state.delete(params = params)
                        }

                        XapiRemoteWriteQueueItem.Method.PUT -> {
                            remoteDataSource.state.put(
                                params = params,
                                document = localItem,
                            )
                        }
                    }

                    // Reached for every method once its remote call returns.
                    xapiRemoteWriteQueue.markSent(
                        ids = listOf(queueItem.xrqItemId)
                    )
                }

                XapiRemoteWriteQueueItem.Resource.AGENT_PROFILE -> {
                    // Agent-profile parameters are parsed the same way as state parameters,
                    // including the injected Json.
                    val params = XapiAgentProfileResource.SingleDocumentParams.fromParameters(
                        parameters = parseQueryString(queueItem.itemId), json = json
                    )

                    // Same as the state branch.
                    val localItem = if (queueItem.method == XapiRemoteWriteQueueItem.Method.DELETE) ""
                    else localDataSource.agentProfile.get(
                        params = params
                    ).dataOrNull() ?: return@forEach

                    // Only POST and PUT use localItem; for DELETE it stays the unused placeholder.
                    when (queueItem.method) {
                        XapiRemoteWriteQueueItem.Method.POST -> {
                            remoteDataSource.agentProfile.post(
                                params = params,
                                document = localItem,
                            )
                        }

                        XapiRemoteWriteQueueItem.Method.DELETE -> {
                            remoteDataSource.agentProfile.delete(params = params)
                        }

                        XapiRemoteWriteQueueItem.Method.PUT -> {
                            remoteDataSource.agentProfile.put(
                                params = params,
                                document = localItem,
                            )
                        }
                    }

                    // markSent is reached only when the chosen remote call returns without
                    // throwing.
                    xapiRemoteWriteQueue.markSent(
                        ids = listOf(queueItem.xrqItemId)
                    )
                }
            }

        }
    }

    companion object {

        /**
         * The upper bound passed to getPending on each invocation; for example, with 25 pending
         * items, three calls are needed to reach them all, provided none is skipped.
         */
        const val DEFAULT_BATCH_SIZE = 10

    }

}
