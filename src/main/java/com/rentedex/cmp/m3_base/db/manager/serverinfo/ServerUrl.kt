package com.rentedex.cmp.m3_base.db.manager.serverinfo

private const val DEFAULT_CONTEXT_PATH = "/rentedex"

/**
 * The path without its leading context path ("/rentedex" or the current server's), for appending to
 * ServerInfo.getServerurlForRentedex(), which already ends with it.
 */
fun removeRentedex(path: String?): String? {
    if (path == null) return null
    val contextPath = ServerInfoManager.getServerInfo()?.getContextPath()
    for (prefix in listOfNotNull(contextPath, DEFAULT_CONTEXT_PATH)) {
        if (prefix.isNotEmpty() && (path == prefix || path.startsWith("$prefix/"))) {
            return path.substring(prefix.length)
        }
    }
    return path
}
