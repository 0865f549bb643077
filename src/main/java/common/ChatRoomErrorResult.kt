package common

/** Why the open chat could not be created; the message goes back to the caller as an Intent extra. */
class ChatRoomErrorResult(val error: String)
