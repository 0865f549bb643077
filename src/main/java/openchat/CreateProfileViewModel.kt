package openchat

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import categories.OpenChatCategory
import com.linecorp.linesdk.openchat.OpenChatApiClient
import com.linecorp.linesdk.openchat.OpenChatRoomInfo
import common.ChatRoomErrorResult

/** The state both creation steps share, held by CreateOpenChatActivity. */
class CreateProfileViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Private mode: only this app can read the "openchat" prefs file.
     */
    val sharedPrefs: SharedPreferences =
        application.getSharedPreferences("openchat", Context.MODE_PRIVATE)

    /** The chat room's name (first step). */
    val image = MutableLiveData("")

    /** The chat room's description (first step). */
    val statusMessage = MutableLiveData("")
    /**
     * NotSelected until the user picks a category; the picker never offers it.
     */
    val category = MutableLiveData(OpenChatCategory.NotSelected)
    val allowSearchByUserId = MutableLiveData(true)

    /** The creator's name in the room (second step), starting from the one saved last time. */
    val profileName = MutableLiveData<String>(sharedPrefs.getString("key_profile_name", ""))

    /**
     * Holds no value until a room is created, so observers get nothing before then.
     */
    val createdRoom = MutableLiveData<OpenChatRoomInfo>()
    val error = MutableLiveData<ChatRoomErrorResult>()
    val isCreatingChatRoom = MutableLiveData(false)
    /**
     * Read once when the view model is built; agreeing later does not update it.
     */
    val shouldShowTermsWarning = MutableLiveData(!OpenChatApiClient.agreedToTerms)
}
