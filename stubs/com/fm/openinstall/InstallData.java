// Stand-in for the OpenInstall SDK's install data (see OpenInstall): the channel code and the
// parameters bound to the install link (a JSON object as a string).
package com.fm.openinstall;

public final class InstallData {
    public final String channel;
    public final String bindData;

    public InstallData(String channel, String bindData) {
        this.channel = channel;
        this.bindData = bindData;
    }
}
