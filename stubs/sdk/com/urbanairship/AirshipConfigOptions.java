/*
 * Stand-in for the Urban Airship 1.x/2.x SDK's configuration (the SDK is served by no registry):
 * loadDefaultOptions reads assets/airshipconfig.properties if the app ships one.
 */
package com.urbanairship;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AirshipConfigOptions {
    public String developmentAppKey;
    public String productionAppKey;
    public boolean inProduction;

    public static AirshipConfigOptions loadDefaultOptions(Context context) {
        AirshipConfigOptions options = new AirshipConfigOptions();
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open("airshipconfig.properties")) {
            properties.load(in);
        } catch (IOException e) {
            return options;
        }
        options.developmentAppKey = properties.getProperty("developmentAppKey");
        options.productionAppKey = properties.getProperty("productionAppKey");
        options.inProduction = Boolean.parseBoolean(properties.getProperty("inProduction"));
        return options;
    }

    public String getAppKey() {
        return inProduction ? productionAppKey : developmentAppKey;
    }
}
