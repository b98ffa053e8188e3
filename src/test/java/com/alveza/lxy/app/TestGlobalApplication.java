package com.alveza.lxy.app;

import com.alveza.datasdk.app.ApiClient;
import com.alveza.datasdk.rxutils.CommonMap;

import androidx.core.content.FileProvider;

import java.io.IOException;
import java.util.Map;

import org.robolectric.util.ReflectionHelpers;

import stubs.server.ApiStandIn;

/**
 * The application under Robolectric, which takes Test + the manifest's application class: the app's own
 * GlobalApplication, pointed at a fresh API stand-in (ApiClient.resetBaseUrl) before its start-up runs.
 */
public class TestGlobalApplication extends GlobalApplication {

    public static ApiStandIn server;

    @Override
    public void onCreate() {
        if (server != null) {
            server.stop();
        }
        server = new ApiStandIn();
        // static state outlives a test; a session's token comes back only with a saved session
        CommonMap.put("token", null);
        // FileProvider keeps the folders of the first test's files; each test has its own
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        try {
            ApiClient.resetBaseUrl(server.start());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
