package com.jaltavo.xiaotemai;

import android.os.Process;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.jaltavo.xiaotemai.util.CategoryDetailCache;
import com.jaltavo.xiaotemai.util.CrashHandler;
import com.jaltavo.xiaotemai.util.ShareHelper;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import xiaotemai.server.ApiServer;

/** The host's part: SoLoader in test mode for Fresco, a fresh process's singletons, and the stand-in API server on loopback, before App starts. */
public class TestApp extends App {
    public static ApiServer server;

    @Override
    public void onCreate() {
        // Test mode must be set before Fresco starts, so SoLoader loads no native libraries.
        SoLoader.setInTestMode();
        // each test is a new process: no event subscribers or WeChat API left from the last one
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(ShareHelper.class, "wxApi", null);
        // The category cache is static and would otherwise keep the last test's entries.
        CategoryDetailCache.getCacheList().clear();
        try {
            // Only one server runs at a time; the last test's server is stopped first.
            if (server != null) {
                server.stop();
            }
            // Port 0 takes any free port; baseUrl() reports the one chosen.
            server = ApiServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Both URLs are set before super.onCreate, so the app's own start already uses this
        // server.
        App.setBaseUrl(server.baseUrl());
        App.setScriptUrl(server.scriptUrl());
        super.onCreate();
        // the host has no Fresco native library: images are fetched into Java memory (decoded under native graphics)
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true).build());
        // the crash handler (made once per process) writes into this app's cache dir, as in a new process
        CrashHandler.getInstance().setLogDir(getExternalCacheDir().getPath());
    }

    /** The app's process ends here, not the test JVM (the crash handler ends it after an uncaught exception). */
    @Implements(Process.class)
    public static class EndingProcess extends ShadowProcess {
        @Implementation
        protected static void killProcess(int pid) {
            // Robolectric's own record of the kill is kept.
            ShadowProcess.killProcess(pid);
            // Throwing stops the code after the kill from running on as if the process lived.
            throw new IllegalStateException("process " + pid + " killed");
        }
    }
}
