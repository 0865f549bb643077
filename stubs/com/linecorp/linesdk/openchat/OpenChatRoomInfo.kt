// Stands in for the LINE SDK's OpenChatRoomInfo (not served): the created room, returned in an Intent extra.
package com.linecorp.linesdk.openchat

import java.io.Serializable

class OpenChatRoomInfo(val roomId: String, val landingPageUrl: String) : Serializable
