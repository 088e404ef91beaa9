package host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** Plays a scenario through the runner and hands back what the views printed. */
public final class Scenario {

    private Scenario() {
    }

    /** Reads an example under examples/ so a test can change it before playing it. */
    public static JSONObject example(String name) throws Exception {
        return JSON.parseObject(Files.readString(Path.of("examples", name)));
    }

    /** The scenario with the row's "modify" lock held by another user when the run starts. */
    public static JSONObject lockedBy(JSONObject scenario, String entity, long id, long user) {
        scenario.put("locks", JSON.parseArray("[{\"entity\": \"" + entity + "\", \"id\": " + id
                + ", \"op\": \"modify\", \"user\": " + user + "}]"));
        return scenario;
    }

    public static String play(JSONObject scenario) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            Runner.run(scenario);
        } finally {
            System.setOut(out);
        }
        String printed = buffer.toString(StandardCharsets.UTF_8);
        out.print(printed);
        return printed;
    }

    public static String play(String json) {
        return play(JSON.parseObject(json));
    }
}
