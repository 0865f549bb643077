package app.webview

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.activity.n_2

import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.internal.b0_2
import com.google.firebase.messaging.t_2

import api.ExceptionMapper
import auth.AuthApis
import credentials.CredentialCallback
import credentials.CredentialProvider
import credentials.CredentialResponse
import identity.TokenCredential
import signin.SignInClient
import signinsupport.SignInIntentFactory

import kotlin.collections.CollectionsKt

import prod.app_vb8bdts2.com.R

/**
 * Serves sign-in for MainWebActivity: launches the sign-in intent and turns a returned credential
 * into a token for the activity.
 */
class CredentialSignInHandler(val context: MainWebActivity, mode: Int) : CredentialCallback {
    override fun launchSignInIntent(request: Any?) {
        val options = GoogleSignInOptions.T
        b0_2.g(options)
        val tempRequestedScopes = HashSet<Scope>(options.b)
        val allowQuickSignIn = options.e
        val requestFullUserProfile = options.f
        val requestedServerClientId = options.i
        val hasOauthConfigs = options.c != null
        val serverClientIdForGameTokenBinding = options.v
        val extensionImpls = GoogleSignInOptions.Q(options.w)
        val gamePackageNameForTokenBinding = options.S
        val serverClientId = context.getString(R.string.google_web_client_id)
        b0_2.d(serverClientId)
        // The condition holds only when the default options name no server client ID or the same
        // one as the string resource.
        b0_2.a(
            "two different server client ids provided",
            requestedServerClientId == null || requestedServerClientId == serverClientId
        )

        tempRequestedScopes.add(GoogleSignInOptions.U)
        // When X is requested, W is dropped so both are not requested together.
        if (tempRequestedScopes.contains(GoogleSignInOptions.X)) {
            val scopeWithAllProfileFields: Scope = GoogleSignInOptions.W
            if (tempRequestedScopes.contains(scopeWithAllProfileFields)) {
                tempRequestedScopes.remove(scopeWithAllProfileFields)
            }
        }
        if (!hasOauthConfigs || !tempRequestedScopes.isEmpty()) {
            tempRequestedScopes.add(GoogleSignInOptions.V)
        }
        // Rebuilds the options with the adjusted scopes and the resource's server client ID; the
        // other fields come from the defaults read above.
        val fullOptionsBuilder =
            GoogleSignInOptions(
                3,
                ArrayList(tempRequestedScopes),
                options.c,
                true,
                allowQuickSignIn,
                requestFullUserProfile,
                serverClientId,
                serverClientIdForGameTokenBinding,
                extensionImpls,
                gamePackageNameForTokenBinding
            )

        val client =
            SignInClient(
                context,
                AuthApis.googleSignInApi,
                fullOptionsBuilder,
                ExceptionMapper(7)
            )

        // Build the sign-in intent for the client's implementation mode and launch it.
        val applicationContext = client.applicationContext
        val opt = client.implementationMode()
        // A mode of 0 throws instead of launching anything.
        if (opt != 0)  {
            // Modes shift down by one: implementationMode() 3 becomes 2 and gets the APPAUTH
            // fallback intent, 4 becomes 3 and gets a plain intent, any other non-zero mode gets
            // the NO_IMPL intent.
            val opt= (opt -1 )
            val intent: Intent

            when (opt) {
                  2 -> {
                    val apiOptions = client.apiOptions as GoogleSignInOptions
                    SignInIntentFactory.logger.log("getFallbackSignInIntent()")
                    intent = SignInIntentFactory.createIntent(applicationContext, apiOptions)
                    intent.action = "com.google.android.gms.auth.APPAUTH_SIGN_IN"
                }
                3 -> {
                    intent = SignInIntentFactory.createIntent(
                        applicationContext,
                        client.apiOptions as GoogleSignInOptions
                    )
                }
                else -> {
                    val apiOptions = client.apiOptions as GoogleSignInOptions
                    SignInIntentFactory.logger.log("getNoImplementationSignInIntent()")
                    intent = SignInIntentFactory.createIntent(applicationContext, apiOptions)
                    intent.action = "com.google.android.gms.auth.NO_IMPL"
                }

            }
            context.signInLauncher.a(intent)
        } else {
            throw NullPointerException()
        }
    }



    /**
     * The response must be a CredentialResponse; null or any other type makes the cast throw.
     */
    override fun handleCredentialResponse(response: Any?) {
        val authResult = (response as CredentialResponse).credential
        val context = this.context

        when {
            // A TokenCredential's token is passed on directly, without the bundle checks below.
            authResult is TokenCredential -> {
                val token = authResult.token
                context.onSignInSuccess(token)
            }
            (authResult.a as String) == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL" -> {
                // Only the Google ID token type is read from its bundle; just the ID token reaches
                // onSignInSuccess.
                val credentialBundle = authResult.b as Bundle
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
                            val profilePictureUri: Uri? =
                                if (Build.VERSION.SDK_INT >= 33) {
                                    n_2.n(this) as Uri?
                                } else {
                                    @Suppress("DEPRECATION")
                                    getParcelable<Uri>(
                                        "com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI")
                                }
                            val phoneNumber =
                                getString(
                                    "com.google.android.libraries.identity.googleid.BUNDLE_KEY_PHONE_NUMBER"
                                )
                            // A missing ID or token throws here, and the catch below rethrows it
                            // wrapped in t_2 like every other failure.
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
                            // Empty strings pass the null checks above, so they are rejected
                            // separately.
                            if (googleId.length <= 0) {
                                throw IllegalArgumentException("id should not be empty")
                            }
                            if (googleIdToken.length <= 0) {
                                throw IllegalArgumentException("idToken should not be empty")
                            }
                            // The profile fields read above are dropped; only the token is the
                            // result.
                            googleIdToken
                        }
                    } catch (e: Exception) {
                        throw t_2(e)
                    }

                context.onSignInSuccess(sendData)
            }
            else -> {
                // Unknown credential types report a failure instead of throwing.
                context
                    .onSignInFailure( "Failure: Unexpected credential type")
            }

        }
    }

    // Returns the single available provider declared in the manifest, or null when there is none or more than one.
    @Throws(PackageManager.NameNotFoundException::class)
    fun findCredentialProvider(): CredentialProvider? {
        // Without GET_META_DATA the services' metaData is null; without GET_SERVICES the services
        // array is not filled.
        val pkgInfo: PackageInfo =
            context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_META_DATA or
                        PackageManager.GET_SERVICES,
            )

        val providerClassPaths = ArrayList<String>()
        // services is null when the app declares none.
        pkgInfo.services?.forEach {
            val metaData = it.metaData
            if (metaData != null) {
                val className = metaData.getString("androidx.credentials.CREDENTIAL_PROVIDER_KEY")
                className?.let { name -> providerClassPaths.add(name) }
            }
        }

        @Suppress("UNCHECKED_CAST")
        val classPaths = CollectionsKt.E(providerClassPaths) as List<String>
        // No declared provider means null, with no reflection attempted.
        if (classPaths.isEmpty()) {
            return null
        }
        var foundProvider: CredentialProvider? = null

        // Each class must have a public constructor taking a Context and implement
        // CredentialProvider. Any Throwable from loading, constructing or the availability check
        // skips that entry.
        for (path in classPaths) {
            try {
                val clazz = Class.forName(path)
                val constructor = clazz.getConstructor(Context::class.java)
                val provider = constructor.newInstance(context) as CredentialProvider

                if (provider.isAvailableOnDevice()) {
                    // A second available provider returns null even though one was already found.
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
