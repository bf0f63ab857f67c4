package com.loopeer.android.apps.lreader;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import javax.tools.ToolProvider;

/** Starts the stand-in library server (stubs/server/LibraryServer.java) once per JVM on 127.0.0.1:80, unless one answers there. */
public class TestServer {
    private static final String STARTED = "lreader.testserver.started";

    public static synchronized void start() {
        // Robolectric loads test classes once per sandbox, so the flag lives in the JVM's properties.
        if (System.getProperty(STARTED) != null) {
            return;
        }
        try (Socket answering = new Socket("127.0.0.1", 80)) {
            // one started by hand, as the README says
            System.setProperty(STARTED, "true");
            return;
        } catch (IOException nobody) {
            // none yet: this JVM starts its own
        }
        try {
            File out = Files.createTempDirectory("library-server").toFile();
            int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null,
                    "-d", out.getPath(), "stubs/server/LibraryServer.java");
            if (rc != 0) {
                throw new IllegalStateException("stubs/server/LibraryServer.java does not compile");
            }
            // Outside Robolectric's sandbox: the parent is the platform loader, which has com.sun.net.httpserver.
            ClassLoader loader = new URLClassLoader(new URL[]{out.toURI().toURL()},
                    ClassLoader.getSystemClassLoader().getParent());
            final Method start = loader.loadClass("LibraryServer").getMethod("start", int.class);
            // Started from a daemon thread, the server's dispatcher thread is a daemon too.
            FutureTask<Object> task = new FutureTask<>(() -> start.invoke(null, 80));
            Thread thread = new Thread(task, "library-server-start");
            thread.setDaemon(true);
            thread.start();
            task.get();
            System.setProperty(STARTED, "true");
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the library server", e);
        }
    }
}
