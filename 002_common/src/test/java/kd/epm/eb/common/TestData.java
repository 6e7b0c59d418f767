package kd.epm.eb.common;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import kd.bos.db.DB;

/**
 * Loads testdata.sql into the host stand-in's database once per run.
 */
public class TestData {

    private static boolean loaded;

    public static synchronized void load() {
        if (!loaded) {
            loaded = true;
            DB.runScript(new InputStreamReader(TestData.class.getResourceAsStream("/testdata.sql"), StandardCharsets.UTF_8));
        }
    }
}
