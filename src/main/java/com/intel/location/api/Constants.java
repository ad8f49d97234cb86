package com.intel.location.api;

import android.content.Intent;

public class Constants {

    public static final class Intents {
        public static final class UI {
            public final static String ACTION_VIEW_MAIN             = "com.intel.location.action.VIEW_MAIN";
        }
    }

    public static final String INTEL_LOCATION_PACKAGE_NAME = "com.intel.location";

    public static final String INTEL_LOCATION_ENGINE_PACKAGE_NAME = "com.intel.location.engine";

    /**
     * This is built from the engine package name, so renaming that package renames the service
     * too.
     */
    public static final String INTEL_LOCATION_ENGINE_SERVICE_NAME = INTEL_LOCATION_ENGINE_PACKAGE_NAME + ".service.LocationEngineService";

    public static final String INTEL_LOCATION_ENGINE_SERVICE_BIND_NAME = "com.intel.location.api.ILocationEngine";

    /**
     * This one Intent is built at class load and shared by every bind. Changing its action, package
     * or extras affects all later bindService calls. The engine's package makes it explicit, as
     * Android requires of service intents.
     */
    public static final Intent LE_SERVICE_BIND_INTENT = new Intent(Constants.INTEL_LOCATION_ENGINE_SERVICE_BIND_NAME).setPackage(INTEL_LOCATION_ENGINE_PACKAGE_NAME);

    public static final String INTEL_LOCATION_PROVIDER_NAME = "intel";

}
