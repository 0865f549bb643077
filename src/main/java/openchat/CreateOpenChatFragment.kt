/*
 * First step of creating an open chat: the fragment inflates the room form, caches its views in
 * Binding, and binds the name and description fields to the activity-scoped
 * CreateProfileViewModel's image and statusMessage. The category is picked from a dialog into
 * category, each of the three values gets a ChatRoomInfoObserver, and a menu item in the action
 * bar is wired to MenuClickListener with mode 0.
 */
package openchat

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider

import categories.OpenChatCategory

import prod.app_vb8bdts2.com.R

/** First step: the chat room's name, description and category. */
class CreateOpenChatFragment : Fragment() {
    /**
     * Each !! makes a missing id fail as soon as the view is inflated rather than at first use.
     */
    class Binding(view: View) {
        val nameEditText: EditText = view.findViewById<EditText>(R.id.openchat_name)!!
        val nameCounterTextView: TextView = view.findViewById<TextView>(R.id.openchat_name_counter)!!
        val descriptionEditText: EditText = view.findViewById<EditText>(R.id.openchat_description)!!
        val descriptionCounterTextView: TextView = view.findViewById<TextView>(R.id.openchat_description_counter)!!
        val categoryTextView: TextView = view.findViewById<TextView>(R.id.openchat_category)!!
    }

    /**
     * Assigned in onCreateView; reading it before then throws.
     */
    lateinit var binding: Binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked and the next item never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.openchat_fragment_chatroom, container, false)
        binding = Binding(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to the activity, so the profile step gets this same instance and the typed values
        // outlive this fragment's view.
        val viewModel = ViewModelProvider(requireActivity())[CreateProfileViewModel::class.java]
        binding.nameEditText.bindTo(viewModel.image)
        binding.descriptionEditText.bindTo(viewModel.statusMessage)
        binding.categoryTextView.setOnClickListener {
            // The dialog's labels come from this same filtered list, so position which maps
            // straight back to a category and NotSelected cannot be picked.
            val categories = OpenChatCategory.values().filter { it != OpenChatCategory.NotSelected }
            AlertDialog.Builder(requireContext())
                .setItems(categories.map { getString(it.stringResId) }.toTypedArray()) { _, which ->
                    viewModel.category.value = categories[which]
                }
                .show()
        }
        // Each observer gets a different index, 0 to 2, and is tied to viewLifecycleOwner, so it
        // is removed when the view, not the fragment, is destroyed.
        viewModel.image.observe(viewLifecycleOwner, ChatRoomInfoObserver(this, 0))
        viewModel.statusMessage.observe(viewLifecycleOwner, ChatRoomInfoObserver(this, 1))
        viewModel.category.observe(viewLifecycleOwner, ChatRoomInfoObserver(this, 2))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(Menu.NONE, R.id.menu_item_openchat_next, Menu.NONE, R.string.openchat_next)
            .setOnMenuItemClickListener(MenuClickListener(0, this))
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    /** "length/max", max read from the integer resource. */
    fun lengthCounterText(maxLengthResId: Int, text: String): String =
        "${text.length}/${resources.getInteger(maxLengthResId)}"
}

/** Keeps the LiveData in step with what is typed. */
internal fun EditText.bindTo(data: MutableLiveData<String>) = addTextChangedListener(object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable) {
        // Runs on the main thread after every edit, so value can be set directly; the two empty
        // callbacks only satisfy TextWatcher.
        data.value = s.toString()
    }
})
