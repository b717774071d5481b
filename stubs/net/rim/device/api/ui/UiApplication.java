/*
 * Stand-in for the BlackBerry device API (net.rim.device.api.ui.UiApplication):
 * the one running application of the emulated phone.
 */
package net.rim.device.api.ui;

import net.rim.device.api.system.Application;

public class UiApplication extends Application {
    private static final UiApplication app = new UiApplication();

    public static UiApplication getUiApplication() {
        return app;
    }
}
