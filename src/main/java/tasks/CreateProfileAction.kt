package tasks

import kotlin.coroutines.Continuation

import com.linecorp.linesdk.openchat.OpenChatApiClient

import common.ChatRoomErrorResult
import openchat.CreateProfileViewModel
import profile.CreateProfileRequest

/**
 * Creates the open chat from the request, with isCreatingChatRoom set meanwhile, and posts the room
 * or the error. The last two arguments follow the compiled coroutine lambda the caller was written
 * against and are not used.
 */
class CreateProfileAction(
    val viewModel: CreateProfileViewModel,
    val request: CreateProfileRequest,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    @Suppress("UNUSED_PARAMETER") arity: Int
) {
    /**
     * Must run on the main thread, since LiveData.value may only be set there.
     */
    suspend operator fun invoke() {
        viewModel.isCreatingChatRoom.value = true
        request.run {
            // The category is sent by its enum name.
            OpenChatApiClient.createOpenChatRoom(name, description, creatorName, category.name, searchable)
        }.fold(
            { viewModel.createdRoom.value = it },
            { viewModel.error.value = ChatRoomErrorResult(it.message.toString()) })
        // Cleared after the room or the error is posted, so observers see the result first.
        viewModel.isCreatingChatRoom.value = false
    }
}
