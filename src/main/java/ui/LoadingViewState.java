package ui;

import androidx.appcompat.app.p0_2;

public final class LoadingViewState {
    public static p0_2 config;
}
