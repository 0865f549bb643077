package categories

import prod.app_vb8bdts2.com.R

/** The categories an open chat can be filed under, each with its label. */
enum class OpenChatCategory(val stringResId: Int) {
    /**
     * NotSelected is an entry of its own, with a label. Declaration order fixes each ordinal().
     */
    NotSelected(R.string.openchat_category_not_selected),
    Game(R.string.openchat_category_game),
    Music(R.string.openchat_category_music),
    Sports(R.string.openchat_category_sports),
    Travel(R.string.openchat_category_travel)
}
