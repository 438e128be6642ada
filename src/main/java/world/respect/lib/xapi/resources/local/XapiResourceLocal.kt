/*
 * Gives the local store's xAPI resource its own type, with no members beyond XapiResource.
 */
package world.respect.lib.xapi.resources.local

import world.respect.lib.xapi.resources.XapiResource

interface XapiResourceLocal : XapiResource
