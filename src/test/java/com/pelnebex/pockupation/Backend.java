package com.pelnebex.pockupation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * What the tests read from the backend of stubs/server: its REST answers (with the master key)
 * and its mail and push logs.
 */
public class Backend {

    static final String URL = "http://localhost:1337";

    static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(URL + path).openConnection();
        c.setRequestProperty("X-Parse-Application-Id", "pockupation");
        c.setRequestProperty("X-Parse-Master-Key", "pockupation-master-key");
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    static String log(String name) throws Exception {
        Path path = Paths.get("stubs/server/run", name);
        return Files.exists(path) ? Files.readString(path) : "";
    }
}
