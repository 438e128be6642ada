/*
 * Declares the xAPI resource surface: a statements resource plus three document resources that
 * share one get, post, put and delete contract and differ only in the parameter type that
 * addresses a document. Each parameter class can be built from ktor Parameters, and the state and
 * agent-profile forms decode the agent value as JSON with the Json instance they are given. Reads
 * return DataLoadState, so an absent document is told apart from a present one.
 */
package world.respect.lib.xapi.resources

import io.ktor.http.Parameters
import kotlin.uuid.Uuid
import kotlinx.serialization.json.Json
import world.respect.lib.dataloadstate.DataLoadState
import world.respect.lib.xapi.model.XapiAgent
import world.respect.lib.xapi.model.XapiStatement
import world.respect.lib.xapi.model.XapiStatementResult

interface XapiResource {
    val statements: XapiStatementsResource
    val activityProfile: XapiActivityProfileResource
    val state: XapiStateResource
    val agentProfile: XapiAgentProfileResource
}

interface XapiStatementsResource {
    suspend fun get(params: GetStatementParams): DataLoadState<XapiStatementResult>

    suspend fun post(statements: List<XapiStatement>)

    data class GetStatementParams(val statementId: Uuid, val format: GetStatementFormatEnum)

    enum class GetStatementFormatEnum { EXACT }
}

interface XapiDocumentResource<P> {
    suspend fun get(params: P): DataLoadState<String>

    suspend fun post(params: P, document: String)

    suspend fun put(params: P, document: String)

    suspend fun delete(params: P)
}

interface XapiActivityProfileResource :
    XapiDocumentResource<XapiActivityProfileResource.SingleDocumentParams> {
    data class SingleDocumentParams(val activityId: String, val profileId: String) {
        companion object {
            /**
             * The !! makes a missing activityId or profileId throw NullPointerException; extra
             * keys are ignored.
             */
            fun fromParameters(parameters: Parameters) =
                SingleDocumentParams(parameters["activityId"]!!, parameters["profileId"]!!)
        }
    }
}

interface XapiStateResource : XapiDocumentResource<XapiStateResource.SingleDocumentParams> {
    data class SingleDocumentParams(
        val activityId: String,
        val agent: XapiAgent,
        val stateId: String,
        val registration: Uuid? = null,
    ) {
        companion object {
            /**
             * activityId, agent and stateId are required and throw when missing; registration may
             * be absent, but a value that is not a UUID makes Uuid.parse throw. An agent given as
             * a JSON object with only objectType and mbox decodes to an XapiAgent with just those
             * fields set.
             */
            fun fromParameters(parameters: Parameters, json: Json) = SingleDocumentParams(
                parameters["activityId"]!!,
                json.decodeFromString(parameters["agent"]!!),
                parameters["stateId"]!!,
                parameters["registration"]?.let { Uuid.parse(it) },
            )
        }
    }
}

interface XapiAgentProfileResource :
    XapiDocumentResource<XapiAgentProfileResource.SingleDocumentParams> {
    data class SingleDocumentParams(val agent: XapiAgent, val profileId: String) {
        companion object {
            /**
             * Both keys are required, and an agent value that does not decode to XapiAgent makes
             * decodeFromString throw.
             */
            fun fromParameters(parameters: Parameters, json: Json) =
                SingleDocumentParams(json.decodeFromString(parameters["agent"]!!), parameters["profileId"]!!)
        }
    }
}
