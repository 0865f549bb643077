/*
 * Second creation step: the fragment shows the profile form, fills the name field from the
 * activity-scoped CreateProfileViewModel, keeps profileName in step with later edits, and wires a
 * done item in the action bar to MenuClickListener with mode 1.
 */
package openchat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import prod.app_vb8bdts2.com.R

/** Second step: the creator's name in the room; "done" creates the room. */
class CreateProfileFragment : Fragment() {
    /**
     * Assigned in onViewCreated; reading it earlier throws.
     */
    lateinit var viewModel: CreateProfileViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.openchat_fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(requireActivity())[CreateProfileViewModel::class.java]
        // The !! fails at once if the layout lacks this field.
        val nameEditText: EditText = view.findViewById<EditText>(R.id.openchat_profile_name)!!
        // Set before bindTo attaches the watcher, so loading the saved name does not count as an
        // edit.
        nameEditText.setText(viewModel.profileName.value)
        nameEditText.bindTo(viewModel.profileName)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(Menu.NONE, R.id.menu_item_create_profile_done, Menu.NONE, R.string.openchat_done)
            .setOnMenuItemClickListener(MenuClickListener(1, this))
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }
}
