package com.selvezo.ipassport;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Starts the backend stand-in (stubs/backend, built by the Maven build into target/backend) as a
 * process of its own, once per test JVM, and stops it when the JVM ends. Its address is kept in a
 * system property, which every Robolectric sandbox sees.
 */
public final class TestBackend {
    private static final String KEY = "backend.address";

    private TestBackend() {
    }

    /** host:port, as the app's "server" setting takes it. */
    public static synchronized String address() throws Exception {
        String address = System.getProperty(KEY);
        if (address != null) {
            return address;
        }
        File dir = new File(System.getProperty("backend.dir", "target/backend"));
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", dir + "/classes" + File.pathSeparator + dir + "/lib/gson.jar", "backend.Backend",
                "--port", "0", "--keystore", dir + "/keystore.p12", "--storepass", "changeit",
                "--seed", "stubs/backend/seed.json", "--dir", dir + "/run")
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("Backend listening on ")) {
            System.out.println(line);
        }
        if (line == null) {
            throw new IllegalStateException("the backend stand-in did not start");
        }
        address = line.substring("Backend listening on ".length()).trim();
        System.setProperty(KEY, address);
        Thread drain = new Thread(() -> out.lines().forEach(l -> { }));
        drain.setDaemon(true);
        drain.start();
        return address;
    }

    /** Calls one of the stand-in's back-office paths, e.g. admin("reset") or admin("apply?phone=..&status=1"). */
    public static String admin(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://" + address() + "/admin/" + pathAndQuery).openConnection();
        c.setRequestMethod("POST");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
            return in.readLine();
        }
    }

    /** The last SMS code the stand-in delivered to that phone, from its SMS log. */
    public static String smsCode(String phone) {
        File log = new File(System.getProperty("backend.dir", "target/backend"), "run/sms.log");
        if (!log.exists()) {
            return null;
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (int i = lines.size() - 1; i >= 0; i--) {
            String[] parts = lines.get(i).split(" ");
            if (parts.length == 3 && parts[1].equals(phone)) {
                return parts[2];
            }
        }
        return null;
    }
}
