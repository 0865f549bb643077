// Stands in for the LINE SDK's CreateOpenChatActivity (not served): hosts the two open chat creation steps.
package com.linecorp.linesdk.openchat.ui

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import openchat.CreateOpenChatFragment
import openchat.CreateOpenChatObserver
import openchat.CreateProfileFragment
import openchat.CreateProfileViewModel

import prod.app_vb8bdts2.com.R

class CreateOpenChatActivity : FragmentActivity() {
    class Binding(view: View) {
        val progressBar: ProgressBar = view.findViewById<ProgressBar>(R.id.openchat_progress)!!
    }

    lateinit var j0: Binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.openchat_activity)
        j0 = Binding(window.decorView)
        val viewModel = ViewModelProvider(this)[CreateProfileViewModel::class.java]
        viewModel.createdRoom.observe(this, CreateOpenChatObserver(this, 0))
        viewModel.error.observe(this, CreateOpenChatObserver(this, 1))
        viewModel.isCreatingChatRoom.observe(this, CreateOpenChatObserver(this, 2))
        viewModel.shouldShowTermsWarning.observe(this, CreateOpenChatObserver(this, 3))
        if (savedInstanceState == null) c(1, false)
    }

    /** Shows step 1 (the room) or 2 (the creator's profile). */
    fun c(step: Int, addToBackStack: Boolean) {
        val fragment = if (step == 1) CreateOpenChatFragment() else CreateProfileFragment()
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.openchat_container, fragment)
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }
}
