package com.ralbero.ruiqi;

import com.ixsatra.basemodule.util.PreferenceUtils;
import com.ralbero.ruiqi.api.ApiUrls;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import server.TrainingServer;

/**
 * The server replacement on this machine for one test, with the app's SERVER_ADDRESS pointing at
 * it. Its data is the shipped data file with the dates "2026-12-16" (notices) and the exam years
 * moved to today and next year, so that today's notice and coming exams stay so.
 */
public class AppServer extends ExternalResource {

    public TrainingServer server;

    @Override
    protected void before() throws IOException {
        Calendar now = Calendar.getInstance();
        String data = new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8)
                .replace("2026-12-16", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(now.getTime()))
                .replace("\"2027/", "\"" + (now.get(Calendar.YEAR) + 1) + "/");
        File copy = File.createTempFile("data", ".json");
        copy.deleteOnExit();
        Files.write(copy.toPath(), data.getBytes(StandardCharsets.UTF_8));
        server = new TrainingServer(new File("stubs/server"), copy);
        PreferenceUtils.putValue(RuntimeEnvironment.getApplication(), "SERVER_ADDRESS", server.address());
        ApiUrls.loadBaseUrl(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        server.close();
    }
}
