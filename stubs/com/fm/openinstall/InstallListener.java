// Stand-in for the OpenInstall SDK's install callback (see OpenInstall).
package com.fm.openinstall;

public interface InstallListener {
    /** data is null when OpenInstall was not initialised. */
    void onInstall(InstallData data);
}
