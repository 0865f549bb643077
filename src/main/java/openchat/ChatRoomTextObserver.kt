/*
 * Keeps the open-chat creation form in step with observed values, with mode choosing the target: 0
 * updates the name length counter, 1 the description counter, and any other mode the category
 * label.
 */
package openchat

import androidx.lifecycle.Observer

import categories.OpenChatCategory

import prod.app_vb8bdts2.com.R

class ChatRoomInfoObserver(val fragment: CreateOpenChatFragment, val mode: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (mode) {
            0 -> {
                // Modes 0 and 1 expect a non-null String; a null or any other value throws
                // ClassCastException.
                val name = value as String
                fragment.apply {
                    binding.nameCounterTextView.setText(lengthCounterText(R.integer.max_chatroom_name_length, name))
                }
            }
            1 -> {
                val description = value as String
                fragment.apply {
                    binding.descriptionCounterTextView.setText(lengthCounterText(R.integer.max_chatroom_description_length, description))
                }
            }
            else -> {
                val category = value as OpenChatCategory?
                fragment.apply {
                    // A null category leaves the label text unchanged.
                    if (category != null) {
                        val stringId = category.stringResId
                        binding.categoryTextView.setText(requireContext().getString(stringId))
                    }
                }
            }
        }
    }
}
