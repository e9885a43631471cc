/*
 * Tests AppSupport.getThings against the backend: paging with start and count arguments, filtering
 * with a JSON query, and a category that holds markup characters. It also checks that
 * getGeocodingJSONfromGoogle keeps non-ASCII characters from the geocoding answer. Before each
 * test the shared ConfigurationManager gets login info, which these calls need.
 */
package com.renbera.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import com.renbera.configuration.ConfigurationManager;
import com.renbera.general.api.Property;
import com.renbera.general.api.Thing;
import com.renbera.general.api.Things;

import host.Host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stub.backend.Backend;

@RunWith(host.AppTestRunner.class)
public class AppSupportThingsTest {

    private Context context;

    @BeforeClass
    public static void startBackend() {
        Host.startBackend();
    }

    @Before
    public void configure() {
        context = RuntimeEnvironment.getApplication();
        ConfigurationManager.getInstance(context).configureLoginInfo(context.getContentResolver(), "test-device");
    }

    /**
     * Collects, in order, the value of the property with id 1 from each thing; the tests treat
     * that property as the thing's name.
     */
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

    @Test
    public void thingsComePageByPage() throws Exception {
        // Start -1 with count 2 asks for the first page: the answer reports all 5 records but
        // returns 2 of them.
        Things first = AppSupport.getThings(context, -1, 2, "{\"module\":10}");
        assertEquals(5, first.getCount().getTotalRecords());
        assertEquals(2, first.getCount().getQueryRecords());
        assertEquals(Arrays.asList("Sunday Service", "Youth Night"), names(first));
        assertEquals("name", first.getProperties().getItem().get(0).getName());
        // The arguments 2 and 4 select a later window, which holds the next two names.
        assertEquals(Arrays.asList("Food Drive", "Main Campus"), names(AppSupport.getThings(context, 2, 4, "{\"module\":10}")));
    }

    @Test
    public void theQueryFiltersThings() throws Exception {
        // Passing -1 for both paging arguments asks for no paging; a category list plus a city
        // fragment narrows the five things to two.
        Things filtered = AppSupport.getThings(context, -1, -1,
                "{\"module\":10,\"query\":{\"category\":[\"Youth\",\"Campus\"],\"city\":\"nash\"}}");
        assertEquals(2, filtered.getCount().getTotalRecords());
        assertEquals(Arrays.asList("Youth Night", "Main Campus"), names(filtered));
        // A date range given as "start" and "end.date" filters on dates instead.
        assertEquals(Arrays.asList("Sunday Service", "Youth Night"), names(AppSupport.getThings(context, -1, -1,
                "{\"module\":10,\"query\":{\"start\":\"2030-1-1\",\"end.date\":\"2030-1-31\"}}")));
    }

    @Test
    public void aCategoryNamedWithMarkupStillFilters() throws Exception {
        // The ampersand and angle brackets in a category name must neither break the request nor
        // stop the other category, Youth, from matching.
        assertEquals(Arrays.asList("Youth Night"), names(AppSupport.getThings(context, -1, -1,
                "{\"module\":10,\"query\":{\"category\":[\"Youth\",\"Food & <Drink>\"]}}")));
    }

    @Test
    public void theGeocodedAddressKeepsItsAccents() throws Exception {
        // Copies the backend's content.json into a temporary folder with "Franklin" changed to
        // "Franklín", so the geocoding answer holds an accented name.
        Path content = Files.createTempDirectory("content");
        Files.write(content.resolve("content.json"), new String(Files.readAllBytes(Backend.content("content.json")),
                StandardCharsets.UTF_8).replace("\"Franklin\"", "\"Franklín\"").getBytes(StandardCharsets.UTF_8));
        // Points the backend at the changed copy; setProperty returns the earlier value so the
        // finally block can restore it for the other tests.
        String stubContent = System.setProperty("stub.content", content.toString());
        try {
            // A position near Franklin, for which the backend's geocoding answer carries that town
            // name.
            Location here = new Location("network");
            here.setLatitude(35.926);
            here.setLongitude(-86.868);
            assertTrue(AppSupport.getGeocodingJSONfromGoogle(here).toString().contains("\"Franklín\""));
        } finally {
            System.setProperty("stub.content", stubContent);
        }
    }
}
