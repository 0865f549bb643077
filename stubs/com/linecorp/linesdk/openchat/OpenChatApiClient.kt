// Stands in for the LINE SDK's open chat API client (not served): works locally, no network.
package com.linecorp.linesdk.openchat

import java.util.UUID

object OpenChatApiClient {
    /** Whether the user has agreed to the open chat terms (LINE asks its server; here it is set). */
    @JvmStatic
    var agreedToTerms = true

    /** A new room, or a failure when the name is empty; the other fields are what LINE would keep. */
    fun createOpenChatRoom(
        name: String, description: String, creatorName: String, category: String, searchable: Boolean
    ): Result<OpenChatRoomInfo> {
        if (name.isEmpty()) return Result.failure(IllegalArgumentException("The chat room name is empty"))
        val roomId = UUID.randomUUID().toString()
        return Result.success(OpenChatRoomInfo(roomId, "https://openchat.example/$roomId"))
    }
}
