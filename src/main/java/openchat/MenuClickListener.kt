/*
 * Handles toolbar menu taps for two fragments, chosen by mode: mode 0 treats the fragment as the
 * open-chat creation screen and any other mode as the profile creation screen. Each branch acts
 * only on its own menu item id and then returns true; any other item returns false, leaving it to
 * other handlers. The profile branch hides the keyboard, saves the entered name, builds a request
 * from the view model's LiveData values and launches the create-profile action.
 */
package openchat

import android.content.Context
import android.content.SharedPreferences
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope

import categories.OpenChatCategory
import profile.CreateProfileRequest
import tasks.CreateProfileAction

import com.linecorp.linesdk.openchat.ui.CreateOpenChatActivity

import prod.app_vb8bdts2.com.R

import coroutines.ViewModelLauncher

class MenuClickListener(val mode: Int, val fragment: Fragment) :
    MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (mode) {
            0 -> {
                // Mode 0 must be paired with a CreateOpenChatFragment, or this cast throws
                // ClassCastException.
                val openChatFragment: Fragment = fragment as CreateOpenChatFragment
                return if (item.itemId == R.id.menu_item_openchat_next) {
                    (openChatFragment.requireActivity() as CreateOpenChatActivity).c(2, true)
                    true
                } else {
                    false
                }
            }
            else -> {
                // Any mode other than 0 requires a CreateProfileFragment, or this cast throws.
                val profileFragment = fragment as CreateProfileFragment
                return if (item.itemId == R.id.menu_item_create_profile_done) {
                    // With no focused view there is no window token to hide the keyboard from, so
                    // that step is skipped.
                    val focusView: View? = profileFragment.requireActivity().currentFocus
                    if (focusView != null) {
                        val imm: InputMethodManager =
                            profileFragment.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE)
                                as InputMethodManager
                        imm.hideSoftInputFromWindow(focusView.windowToken, 0)
                    }

                    val createProfileViewModel: CreateProfileViewModel =
                        profileFragment.viewModel

                    createProfileViewModel.run {
                        // The name is stored before the request is launched, so it is kept
                        // whatever the request's outcome.
                        val editor: SharedPreferences.Editor =
                            sharedPrefs.edit()
                                .putString("key_profile_name", profileName.value as String?)

                        editor.apply()

                        // Unset fields get defaults: empty strings for image, status and name,
                        // NotSelected for category and true for search by user ID. Example: a user
                        // who only typed a name sends that name with an empty image and status.
                        val request = CreateProfileRequest(
                            (image.value as String?) ?: "",
                            (statusMessage.value as String?) ?: "",
                            (profileName.value as String?) ?: "",
                            (category.value as OpenChatCategory?) ?: OpenChatCategory.NotSelected,
                            (allowSearchByUserId.value as Boolean?) ?: true)
                        ViewModelLauncher.launch(viewModelScope, CreateProfileAction(this,
                            request, null, 7))
                    }
                    true
                } else {
                    false
                }
            }
        }
    }
}
