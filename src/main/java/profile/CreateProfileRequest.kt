package profile

import categories.OpenChatCategory

/** What the open chat is created from: the room's name and description, and its creator's profile. */
class CreateProfileRequest(
    val name: String,
    val description: String,
    val creatorName: String,
    val category: OpenChatCategory,
    val searchable: Boolean
)
