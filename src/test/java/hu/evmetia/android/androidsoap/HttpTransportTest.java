package hu.evmetia.android.androidsoap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renbera.general.api.Home;
import com.renbera.general.api.Module;
import com.renbera.general.api.Property;
import com.renbera.general.api.Thing;
import com.renbera.general.api.Things;

import host.Host;

import hu.evmetia.android.androidsoap.soap.Envelope;
import hu.evmetia.android.androidsoap.soap.impl.SimpleBody;
import hu.evmetia.android.androidsoap.soap.impl.SimpleEnvelope;
import hu.evmetia.android.androidsoap.soap.impl.SimpleHeader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stub.backend.Backend;

@RunWith(host.AppTestRunner.class)
public class HttpTransportTest {

    private static final String BASE = "https://app-backend.example/";
    private static final String DEV = "<dev>{\"version\":\"180200\",\"platform\":\"Android\"}</dev>";

    @BeforeClass
    public static void startBackend() {
        Host.startBackend();
    }

    /** The envelope as ConfigurationManager.generateSetupEnvelope and AppSupport build theirs. */
    private static Envelope envelope(String operation, String request) {
        Envelope env = new SimpleEnvelope(BASE + "api");
        env.setHeader(new SimpleHeader());
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("request", request);
        env.setBody(new SimpleBody(operation, parameters));
        return env;
    }

    private static <T> T call(String operation, String request, Class<T> cls) throws Exception {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Soapaction", "urn:amp#" + operation.substring(4));
        return new HttpTransport(BASE + "api/?v=5").call(envelope(operation, request), cls, headers);
    }

    @Test
    public void homeBringsTheContentFilesModules() throws Exception {
        Home home = call("urn:home", "<app>1001</app><user></user><key>key-1001</key>" + DEV, Home.class);

        File[] files = Backend.content("modules").toFile().listFiles();
        Arrays.sort(files);
        List<Module> modules = home.getModules().getItem();
        assertEquals(files.length, modules.size());
        for (int i = 0; i < files.length; i++) {
            JsonObject expected = JsonParser.parseString(
                    new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals(expected.get("moduleId").getAsString(), modules.get(i).getModuleId());
            assertEquals(expected.get("moduleType").getAsString(), modules.get(i).getModuleType());
            assertEquals(expected.get("moduleTitle").getAsString(), modules.get(i).getModuleTitle());
            assertEquals(expected.get("moduleOrder").getAsInt(), modules.get(i).getModuleOrder());
            if (expected.has("moduleDetails")) {
                assertEquals(expected.getAsJsonObject("moduleDetails").getAsJsonArray("item").size(),
                        modules.get(i).getModuleDetails().getItem().size());
            }
        }
        assertEquals("180200", home.getInfo().getSupportedVersion());
        assertTrue(home.getInfo().getLayout().contains("\"layout\":\"tile\""));
    }

    @Test
    public void wrongKeyIsAFault() throws Exception {
        try {
            call("urn:home", "<app>1001</app><user></user><key>key-9999</key>" + DEV, Home.class);
            fail("a wrong key must not be answered");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Wrong key"));
        }
    }

    private static List<String> names(Things things) {
        List<String> names = new ArrayList<String>();
        for (Thing thing : things.getThings().getItem()) {
            for (Property property : thing.getProperties().getItem()) {
                if (property.getId() == 1) {
                    names.add(property.getValue());
                }
            }
        }
        return names;
    }

    private static Things things(String start, String limit, String query) throws Exception {
        return call("urn:things", "<app>1001</app><key>key-1001</key>" + DEV + "<start>" + start + "</start><limit>"
                + limit + "</limit><record></record><query>" + query + "</query>", Things.class);
    }

    @Test
    public void thingsComeFilteredAndPaged() throws Exception {
        Things firstPage = things("0", "2", "{\"module\":10}");
        assertEquals(5, firstPage.getCount().getTotalRecords());
        assertEquals(2, firstPage.getCount().getQueryRecords());
        assertEquals(Arrays.asList("Sunday Service", "Youth Night"), names(firstPage));
        assertEquals("name", firstPage.getProperties().getItem().get(0).getName());
        assertEquals(Arrays.asList("Food Drive", "Main Campus"), names(things("2", "4", "{\"module\":10}")));

        Things filtered = things("", "", "{\"module\":10,\"query\":{\"category\":[\"Youth\",\"Campus\"],\"city\":\"nash\"}}");
        assertEquals(2, filtered.getCount().getTotalRecords());
        assertEquals(Arrays.asList("Youth Night", "Main Campus"), names(filtered));
        assertEquals(Arrays.asList("Sunday Service", "Youth Night"),
                names(things("", "", "{\"module\":10,\"query\":{\"start\":\"2030-1-1\",\"end.date\":\"2030-1-31\"}}")));
    }
}
