// Stands in for: the records that the department systems behind the gateway hold (read from the JSON files in
// data/), and their store of what the app submits (numbers issued in sequence, found again by number).
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Data {
    /** data/ beside this file; the working directory is the project dir (surefire, and the README's command). */
    static final Path DIR = Paths.get(System.getProperty("user.dir"), "stubs", "backend", "gateway", "data");

    private static final Map<String, String> files = new HashMap<>();
    private static final Map<String, Integer> sequences = new HashMap<>();
    private static final Map<String, JSONObject> submitted = new HashMap<>();

    private Data() {
    }

    /** A fresh copy of data/&lt;name&gt;.json (read once, then cached), or of what a test put in its place. */
    public static synchronized JSONObject object(String name) throws Exception {
        return new JSONObject(text(name));
    }

    /** As {@link #object}, for a file that holds a list. */
    public static synchronized JSONArray array(String name) throws Exception {
        return new JSONArray(text(name));
    }

    /** Puts json in place of data/&lt;name&gt;.json until {@link #reset}. */
    public static synchronized void put(String name, String json) {
        files.put(name, json);
    }

    /** Forgets what tests put and what was submitted; numbering starts again. */
    public static synchronized void reset() {
        files.clear();
        sequences.clear();
        submitted.clear();
    }

    /** The next number of a series: prefix then a six-digit sequence, e.g. INC000001. */
    public static synchronized String issue(String prefix) {
        int next = sequences.merge(prefix, 1, Integer::sum);
        return prefix + String.format("%06d", next);
    }

    /** Stores a submitted record under a newly issued number and returns that number. */
    public static synchronized String save(String prefix, JSONObject record) throws Exception {
        String number = issue(prefix);
        submitted.put(number, new JSONObject(record.toString()));
        return number;
    }

    /** Stores record in place of the one saved under number. */
    public static synchronized void update(String number, JSONObject record) throws Exception {
        submitted.put(number, new JSONObject(record.toString()));
    }

    /** A copy of the record saved under number, or null for a number that was never issued. */
    public static synchronized JSONObject find(String number) throws Exception {
        JSONObject record = submitted.get(number);
        return record == null ? null : new JSONObject(record.toString());
    }

    /** The numbers of the saved records whose number starts with prefix, in the order they were issued. */
    public static synchronized List<String> numbers(String prefix) {
        List<String> numbers = new ArrayList<>();
        for (String number : submitted.keySet()) {
            if (number.startsWith(prefix)) {
                numbers.add(number);
            }
        }
        Collections.sort(numbers);
        return numbers;
    }

    private static String text(String name) throws Exception {
        String text = files.get(name);
        if (text == null) {
            text = new String(Files.readAllBytes(DIR.resolve(name + ".json")), StandardCharsets.UTF_8);
            files.put(name, text);
        }
        return text;
    }
}
