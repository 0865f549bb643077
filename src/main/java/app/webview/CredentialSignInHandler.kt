/*
 * Receives the result of a Credential Manager request for a WebView activity and turns it into a
 * Google ID token string for that activity, or falls back to the Google Sign-In intent on error.
 * onResult passes a parsed GoogleIdTokenCredential straight on, rebuilds one from the raw data
 * bundle when only the type string matches, and reports any other type as a failure.
 * findCredentialProvider sits apart from the callback path: it scans this app's own manifest
 * services for credential-provider meta-data and builds those classes by reflection. Every outcome
 * reaches the activity through onSignInSuccess, onSignInFailure or signInLauncher.
 */
package app.webview

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialException

import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException

import prod.app_vb8bdts2.com.R

/**
 * The activity serves both as the Context for strings, package queries and provider construction
 * and as the receiver of every sign-in outcome.
 */
class CredentialSignInHandler(val context: MainWebActivity, mode: Int) :
    CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
    // Any Credential Manager failure falls back to the Google Sign-In screen, asking for an ID token
    // for the web client ID, launched through the activity's signInLauncher.
    override fun onError(e: GetCredentialException) {
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(context.getString(R.string.google_web_client_id))
            .requestEmail()
            .build()
        // The launcher belongs to the activity, so the sign-in result arrives there rather than in
        // this handler, and onError returns right after launching.
        context.signInLauncher.launch(GoogleSignIn.getClient(context, options).signInIntent)
    }

    override fun onResult(response: GetCredentialResponse) {
        val authResult = response.credential
        val context = this.context

        when {
            // A GoogleIdTokenCredential's token is passed on directly, without the bundle checks below.
            authResult is GoogleIdTokenCredential -> {
                val token = authResult.idToken
                context.onSignInSuccess(token)
            }
            // Reached when the credential has the Google ID token type string but is not a
            // GoogleIdTokenCredential instance, so its fields must be read from the raw data
            // bundle.
            authResult.type == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL" -> {
                val credentialBundle = authResult.data
                val sendData =
                    try {
                        credentialBundle.run {
                            val id = getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID")
                            val idToken = getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN")
                            val displayName =
                                getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_DISPLAY_NAME")
                            val familyName =
                                getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_FAMILY_NAME")
                            val givenName =
                                getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_GIVEN_NAME")
                            // Bundle.getParcelable with a class argument exists only from API 33
                            // (TIRAMISU); older devices need the deprecated untyped overload,
                            // hence the version check.
                            val profilePictureUri: Uri? =
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    getParcelable(
                                        "com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI", Uri::class.java)
                                } else {
                                    @Suppress("DEPRECATION")
                                    getParcelable<Uri>(
                                        "com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI")
                                }
                            // Display name, family name, given name, picture URI and phone number
                            // may all be null; only the ID and the token are required below.
                            val phoneNumber =
                                getString(
                                    "com.google.android.libraries.identity.googleid.BUNDLE_KEY_PHONE_NUMBER"
                                )
                            // A missing ID or token throws here, and the catch below rethrows it
                            // wrapped in GoogleIdTokenParsingException like every other failure.
                            val googleId = id!!
                            val googleIdToken = idToken!!

                            // Credential data as a Google ID token credential stores it
                            val credentialData = Bundle()
                            credentialData.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID", googleId)
                            credentialData.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN", googleIdToken)
                            credentialData.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_DISPLAY_NAME", displayName)
                            credentialData.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_FAMILY_NAME", familyName)
                            credentialData.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_GIVEN_NAME", givenName)
                            credentialData.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PHONE_NUMBER", phoneNumber)
                            credentialData.putParcelable(
                                "com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI",
                                profilePictureUri
                            )
                            // Present but empty values fail too: an empty ID has length 0, throws
                            // IllegalArgumentException, and the catch wraps it, so onSignInSuccess
                            // is never reached.
                            if (googleId.length <= 0) {
                                throw IllegalArgumentException("id should not be empty")
                            }
                            if (googleIdToken.length <= 0) {
                                throw IllegalArgumentException("idToken should not be empty")
                            }
                            // The block's value, and so sendData, is only the ID token string; the
                            // other fields read above are not passed on.
                            googleIdToken
                        }
                    } catch (e: Exception) {
                        // The wrapped exception propagates out of onResult, so for a malformed
                        // bundle neither onSignInSuccess nor onSignInFailure runs.
                        throw GoogleIdTokenParsingException(e)
                    }

                context.onSignInSuccess(sendData)
            }
            else -> {
                // Any other credential type gets a fixed failure message, and no fallback sign-in
                // is launched.
                context
                    .onSignInFailure( "Failure: Unexpected credential type")
            }

        }
    }

    // Returns the single available provider declared in the manifest, or null when there is none or more than one.
    @Throws(PackageManager.NameNotFoundException::class)
    fun findCredentialProvider(): CredentialProvider? {
        // GET_SERVICES fills pkgInfo.services and GET_META_DATA fills each service's metaData;
        // without both flags the scan below finds nothing.
        val pkgInfo: PackageInfo =
            context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_META_DATA or
                        PackageManager.GET_SERVICES,
            )

        val providerClassPaths = ArrayList<String>()
        // Only services whose meta-data holds a CREDENTIAL_PROVIDER_KEY string add a class name;
        // services lacking meta-data or that key are skipped.
        pkgInfo.services?.forEach {
            val metaData = it.metaData
            if (metaData != null) {
                val className = metaData.getString("androidx.credentials.CREDENTIAL_PROVIDER_KEY")
                className?.let { name -> providerClassPaths.add(name) }
            }
        }

        val classPaths = providerClassPaths.toList()
        if (classPaths.isEmpty()) {
            return null
        }
        var foundProvider: CredentialProvider? = null

        // Each class needs a public constructor taking a Context; a missing class or constructor,
        // a failed cast or a throw from isAvailableOnDevice is caught and that path is skipped.
        // Example: with paths A and B, A unavailable and B available, B is returned; if both are
        // available, the second one found logs and returns null at once without trying any later
        // path.
        for (path in classPaths) {
            try {
                val clazz = Class.forName(path)
                val constructor = clazz.getConstructor(Context::class.java)
                val provider = constructor.newInstance(context) as CredentialProvider

                if (provider.isAvailableOnDevice()) {
                    when (foundProvider) {
                        null -> foundProvider = provider
                        else -> {
                            Log.i(
                                "CredProviderFactory",
                                "Only one active OEM CredentialProvider allowed",
                            )
                            return null
                        }
                    }
                }
            } catch (e: Throwable) {
                // Continue
            }
        }
        return foundProvider
    }
}
