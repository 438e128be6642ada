/*
 * Defines xAPI data: a statement known only by its UUID, a list of statements, and serializable
 * agent and account shapes, where mboxSha1sum maps to the JSON key mbox_sha1sum.
 */
package world.respect.lib.xapi.model

import kotlin.uuid.Uuid
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

data class XapiStatement(val id: Uuid)

data class XapiStatementResult(val statements: List<XapiStatement>)

@Serializable
data class XapiAgent(
    val objectType: String? = null,
    val name: String? = null,
    val mbox: String? = null,
    @SerialName("mbox_sha1sum") val mboxSha1sum: String? = null,
    val openid: String? = null,
    val account: XapiAccount? = null,
)

@Serializable
data class XapiAccount(val homePage: String, val name: String)
