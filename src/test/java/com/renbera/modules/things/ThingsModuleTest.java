/*
 * Runs the things module against backend content held in APP, which a case may edit before it
 * opens a screen; the After method swaps the saved entries back in. Helpers open a module, read
 * row names through the adapter, open the filter form, and find tappable views by their exact
 * text. The content loads asynchronously, so list cases wait through names before tapping, and
 * calendar cases wait until thingsReloadInThreeMonth is null. Cases that rely on the geocoded city
 * call locateInFranklin before opening the screen.
 */
package com.renbera.modules.things;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renbera.general.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import hirondelle.date4j.DateTime;

import com.renbera.general.ModuleIntent;
import com.renbera.general.MyModule;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.backend.AppBackend;

/**
 * The things module of the content file: places (module 11, a list paged by 3), events (module
 * 10, the month calendar) and landmarks (module 12, a list and a map tab), served by the backend
 * stand-in.
 */
@RunWith(host.AppTestRunner.class)
public class ThingsModuleTest {

    /** The stand-in's content, which a case may change; it is put back after each case. */
    private static final JsonObject APP = AppBackend.app("1001");
    /**
     * Copied when JUnit creates the instance for a case, before that case runs, so it holds the
     * content as the previous case's After left it.
     */
    private final JsonObject kept = APP.deepCopy();

    @After
    public void putBackTheContent() {
        // Each saved top-level entry replaces APP's entry whole, which undoes edits nested deep
        // inside it, such as removed values.
        kept.entrySet().forEach(entry -> APP.add(entry.getKey(), entry.getValue()));
    }

    /** The property values of the place (or person) at this index of module 11. */
    private static JsonArray values(int thing) {
        // Path: things, then module 11, then the thing at that index, then its properties.item
        // array.
        return APP.getAsJsonObject("things").getAsJsonObject("11").getAsJsonArray("things").get(thing)
                .getAsJsonObject().getAsJsonObject("properties").getAsJsonArray("item");
    }

    /** Gives module 11 a property, with a value on the thing at this index. */
    private static void addProperty(int thing, String name, String value) {
        // The name is written into the JSON unescaped as both name and display, so it must not
        // contain quotes; id 18 links the definition to the value entry added below.
        APP.getAsJsonObject("things").getAsJsonObject("11").getAsJsonObject("properties").getAsJsonArray("item")
                .add(JsonParser.parseString("{\"id\": 18, \"type\": \"text\", \"name\": \"" + name + "\", \"display\": \"" + name + "\"}"));
        JsonObject entry = new JsonObject();
        entry.addProperty("id", 18);
        entry.addProperty("value", value);
        values(thing).add(entry);
    }

    /** The intent the home screen starts the content file's module with, through pairModuleIntent. */
    private static Intent intent(String moduleId) throws Exception {
        return ModuleIntent.of(moduleId);
    }

    private static ThingsModule open(String moduleId) throws Exception {
        return Host.start(intent(moduleId));
    }

    /** Puts the device near Franklin, TN, for the geocoded city of the filter form. */
    private static void locateInFranklin() {
        // Set as the network provider's last known location, which the filter form reads to
        // geocode its city.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(35.926);
        here.setLongitude(-86.868);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    private static ListView list(ThingsModule things) {
        return (ListView) things.findViewById(R.id.things_listview);
    }

    /** The names on the rows of the list, once it holds this many things. */
    private static List<String> names(ThingsModule things, int count) {
        // The waitFor result is ignored, so on timeout the current rows are returned and the
        // caller's assertEquals reports the wrong count.
        Host.waitFor(() -> list(things).getAdapter().getCount() == count);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list(things).getAdapter().getCount(); i++) {
            // Views come from the adapter rather than the list's children, so rows that are not
            // laid out are counted too.
            View row = list(things).getAdapter().getView(i, null, list(things));
            // A row holds the name view for its kind of thing; a row with none of these ids adds
            // nothing.
            for (int id : new int[] {R.id.things_list_view_item_place_name, R.id.things_list_view_item_person_name,
                    R.id.things_list_view_item_event_name}) {
                if (row.findViewById(id) != null) {
                    names.add(((TextView) row.findViewById(id)).getText().toString());
                }
            }
        }
        return names;
    }

    /** Opens the filter form and waits for its location lookups. */
    private static LinearLayout filterForm(ThingsModule things) {
        things.findViewById(R.id.things_query_button).performClick();
        Host.settle(500);
        return (LinearLayout) things.findViewById(R.id.things_query_items_container);
    }

    /** The tappable row (or cell) that shows this text in its view of this id. */
    private static View row(View in, int id, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches any text that contains the given text, ignoring case, so
        // the next line checks the id and the exact text.
        in.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.getId() == id && ((TextView) view).getText().toString().equals(text)) {
                // Climbs to the nearest ancestor with a click listener; this requires such an
                // ancestor to exist.
                while (!view.hasOnClickListeners()) {
                    view = (View) view.getParent();
                }
                return view;
            }
        }
        // No view matched, which fails the case.
        throw new AssertionError("no " + text);
    }

    @Test
    public void listShowsTheThingsPageByPage() throws Exception {
        ThingsModule things = open("11");
        assertEquals("Places", ((TextView) things.findViewById(R.id.things_title_list)).getText().toString());
        // Ann Lee is read through the person name view, while the other four come from the place
        // name view.
        assertEquals(Arrays.asList("Bean There Cafe", "Centennial Park", "Harpeth Cafe", "Franklin Library", "Ann Lee"),
                names(things, 5));
    }

    @Test
    public void filterWithTheGeocodedCityNarrowsTheList() throws Exception {
        locateInFranklin();
        ThingsModule things = open("11");
        names(things, 5);
        LinearLayout form = filterForm(things);

        EditText city = (EditText) form.findViewById(R.id.things_query_freeform_row_entry);
        // The city is filled in from the location set before open, which is why locateInFranklin
        // must come first.
        assertEquals("Franklin", city.getText().toString());
        View stateHeader = row(form, R.id.things_query_select_row_header, "State");
        assertEquals("TN", ((TextView) stateHeader.findViewById(R.id.things_query_select_row_sub_header)).getText().toString());
        // Opens the Type choices and then picks Cafe among them.
        row(form, R.id.things_query_multiple_row_header, "Type").performClick();
        row(form, R.id.things_query_multiple_row_nameSpace, "Cafe").performClick();
        things.findViewById(R.id.things_query_search_bottom).performClick();

        assertEquals(Arrays.asList("Harpeth Cafe"), names(things, 1));
        // Child 0 of the flipper is the list, shown again after the search.
        assertEquals(0, ((ViewFlipper) things.findViewById(R.id.things_list_layout_view_flipper)).getDisplayedChild());
    }

    @Test
    public void requiredFieldLeftEmptyShowsItsDialog() throws Exception {
        ThingsModule things = open("11");
        names(things, 5);
        filterForm(things);
        things.findViewById(R.id.things_query_search_bottom).performClick();
        Host.settle(200);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // No location was set in this case, so City stays empty and the form refuses to search.
        assertEquals("Please fill in City before searching.", shadowOf(dialog).getMessage().toString());
        // The flipper stays on child 1, the filter form, and the list keeps all five rows.
        assertEquals(1, ((ViewFlipper) things.findViewById(R.id.things_list_layout_view_flipper)).getDisplayedChild());
        assertEquals(5, list(things).getAdapter().getCount());
    }

    @Test
    public void tapOnAPlaceOpensItsDetailPage() throws Exception {
        ThingsModule things = open("11");
        names(things, 5);
        list(things).performItemClick(list(things).getChildAt(0), 0, 0);
        Host.settle(200);

        // Child 4 of the flipper is the detail page.
        assertEquals(4, ((ViewFlipper) things.findViewById(R.id.things_list_layout_view_flipper)).getDisplayedChild());
        View page = things.findViewById(R.id.things_detail_place_scroll_container);
        assertEquals("Bean There Cafe", ((TextView) page.findViewById(R.id.things_detail_place_name)).getText().toString());
        assertEquals("401 Church St\nNashville, TN 37219",
                ((TextView) page.findViewById(R.id.things_detail_place_address)).getText().toString());
        ViewGroup actions = (ViewGroup) page.findViewById(R.id.things_detail_place_actionbar_container);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < actions.getChildCount(); i++) {
            labels.add(((TextView) actions.getChildAt(i).findViewById(R.id.things_detail_actionbar_text_context)).getText().toString());
        }
        assertEquals(Arrays.asList("Map View", "Other locations", "615-555-0101", "Website"), labels);

        // The action at index 1 is "Other locations", which opens a screen of its own.
        actions.getChildAt(1).performClick();
        Activity otherLocations = Host.next(things);
        MapView map = (MapView) otherLocations.findViewById(R.id.other_locations_things_map_view);
        assertEquals(1, ((ItemizedOverlay<?>) map.getOverlays().get(0)).size());
    }

    @Test
    public void mapTabShowsTheThingsAsPins() throws Exception {
        ThingsModule things = open("12");
        // Module 12 holds three things.
        names(things, 3);
        ((TabHost) things.findViewById(R.id.things_tabhost)).setCurrentTab(1);

        // the map tab's content is the window of ThingsMapActivity, a view tree of its own
        View mapTab = ((ViewGroup) things.findViewById(android.R.id.tabcontent)).getChildAt(1);
        MapView map = (MapView) mapTab.findViewById(R.id.things_map_view);
        // The pins are the last overlay added to the map.
        ItemizedOverlay<?> pins = (ItemizedOverlay<?>) map.getOverlays().get(map.getOverlays().size() - 1);
        assertEquals(3, pins.size());
        // GeoPoint takes microdegrees: 36172000 and -86725000 are 36.172 and -86.725, the point
        // tapped to select Shelby Bottoms.
        pins.onTap(new GeoPoint(36172000, -86725000), map);
        TextView popup = (TextView) map.findViewById(R.id.map_overlayout_title);
        assertEquals("Shelby Bottoms", popup.getText().toString());

        ((View) popup.getParent().getParent()).performClick();
        assertEquals(4, ((ViewFlipper) things.findViewById(R.id.things_list_layout_view_flipper)).getDisplayedChild());
        assertEquals("Shelby Bottoms", ((TextView) things.findViewById(R.id.things_detail_place_name)).getText().toString());
    }

    @Test
    public void calendarShowsTheThingsOfATappedDay() throws Exception {
        ThingsModule things = open("10");
        // The case treats a null thingsReloadInThreeMonth as the end of a load, so it waits for
        // the first load, then again for January 2030 after the move.
        assertTrue(Host.waitFor(() -> things.thingsReloadInThreeMonth == null));
        things.caldroidFragment.moveToDateTime(DateTime.forDateOnly(2030, 1, 1));
        assertTrue(Host.waitFor(() -> things.thingsReloadInThreeMonth == null));

        // The exact-text match picks the cell for 6 and not 16 or 26, then climbs to the clickable
        // cell.
        View sixth = row(things.caldroidFragment.getView(), R.id.tv1, "6");
        // One visible point and a hidden second one mark the day's single thing.
        assertEquals(View.VISIBLE, sixth.findViewById(R.id.point1).getVisibility());
        assertEquals(View.GONE, sixth.findViewById(R.id.point2).getVisibility());
        sixth.performClick();

        assertEquals(Arrays.asList("Sunday Service"), names(things, 1));
        // The header changes to the tapped date.
        assertEquals("Jan 6, 2030",
                ((TextView) things.findViewById(R.id.calendar_month_year_textview_thing_list_view)).getText().toString());
    }

    @Test
    public void rotationKeepsTheFilter() throws Exception {
        locateInFranklin();
        // An ActivityController lets the case recreate the screen as a rotation would; setup runs
        // it through create, start and resume.
        ActivityController<ThingsModule> screen = Robolectric.buildActivity(ThingsModule.class, intent("11")).setup();
        names(screen.get(), 5);
        filterForm(screen.get());
        screen.get().findViewById(R.id.things_query_search_bottom).performClick();
        // With only the prefilled city, the search returns the two Franklin places.
        assertEquals(Arrays.asList("Harpeth Cafe", "Franklin Library"), names(screen.get(), 2));

        screen.recreate();
        // recreate builds a new instance, which screen.get returns; the filter's results carry
        // over to it.
        assertEquals(Arrays.asList("Harpeth Cafe", "Franklin Library"), names(screen.get(), 2));
    }

    @Test
    public void calendarComesBackAfterRotation() throws Exception {
        ActivityController<ThingsModule> screen = Robolectric.buildActivity(ThingsModule.class, intent("10")).setup();
        assertTrue(Host.waitFor(() -> screen.get().thingsReloadInThreeMonth == null));
        screen.recreate();
        assertTrue(Host.waitFor(() -> screen.get().thingsReloadInThreeMonth == null));
        // The calendar fragment must be attached again to the new instance.
        assertTrue(screen.get().caldroidFragment.isAdded());
    }

    @Test
    public void aRowWithoutACityHidesOnlyItsOwnCity() throws Exception {
        values(1).remove(2); // Centennial Park's city
        ThingsModule things = open("11");
        names(things, 5);
        ListView rows = list(things);
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.things_list_view_item_place_city).getVisibility());
        // Only row 1 lost its city; its city view turns INVISIBLE while row 0 keeps its city.
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.things_list_view_item_place_city).getVisibility());
    }

    @Test
    public void aSelectCategoryWithoutItemsLeavesTheFilterForm() throws Exception {
        // Removes the option list of the second category, which the form must still build.
        APP.getAsJsonObject("categories").getAsJsonObject("11").getAsJsonArray("item").get(1).getAsJsonObject()
                .remove("categoryItems");
        ThingsModule things = open("11");
        names(things, 5);
        // row throws if the Type row is missing, so no assert is needed.
        row(filterForm(things), R.id.things_query_multiple_row_header, "Type");
    }

    @Test
    public void aMenuItemWithoutNutritionFactsShowsItsDetails() throws Exception {
        // The property value is itself a JSON array in a string.
        addProperty(0, "menu.contents", "[{\"name\": \"Latte\", \"desc\": \"Espresso and milk.\"}]");
        ThingsModule things = open("11");
        names(things, 5);
        list(things).performItemClick(list(things).getChildAt(0), 0, 0);
        Host.settle(200);
        // Within the action bar, the view with id 1 opens the menu contents.
        things.findViewById(R.id.things_detail_place_actionbar_container).findViewById(1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        assertEquals(View.VISIBLE, things.findViewById(R.id.things_menu_contents_layout_container).getVisibility());
        assertEquals("Latte", ((TextView) things.findViewById(R.id.things_menu_contents_name)).getText().toString());
    }

    @Test
    public void aBirthdayShowsItsOwnDayWestOfUtc() throws Exception {
        // Set on thing 4, Ann Lee, as midnight of Apr 7.
        addProperty(4, "birthday", "1980-04-07 00:00:00");
        TimeZone zone = TimeZone.getDefault();
        // Chicago is behind UTC, so reading midnight as UTC and showing it there would give Apr 6.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        try {
            ThingsModule things = open("11");
            names(things, 5);
            list(things).performItemClick(list(things).getChildAt(4), 4, 4);
            Host.settle(200);
            // The expected "Apr 07,1980" keeps the stored day and has no space after the comma.
            assertEquals("Apr 07,1980",
                    ((TextView) things.findViewById(R.id.things_detail_person_birthday_date)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aTileViewModuleLeavesAListViewOneBehindItWorking() throws Exception {
        ThingsModule behind = open("11");
        names(behind, 5);
        // the module opened again on top of it, set to tiles
        MyModule tiles = ModuleIntent.module("11");
        // The same module is started again on top, showing tiles instead of a list.
        tiles.setHasTileView(true);
        Host.start(ModuleIntent.of(tiles));

        // Clearing the filter on the screen behind must still reload its list of five.
        behind.findViewById(R.id.things_query_clear_button).performClick();
        assertEquals(Arrays.asList("Bean There Cafe", "Centennial Park", "Harpeth Cafe", "Franklin Library", "Ann Lee"),
                names(behind, 5));
    }

    @Test
    public void todayKeepsItsHighlightWhenAnotherDayIsTapped() throws Exception {
        ThingsModule things = open("10");
        assertTrue(Host.waitFor(() -> things.thingsReloadInThreeMonth == null));
        int today = DateTime.today(TimeZone.getDefault()).getDay();
        // The tapped day is day 2 when today is the 1st and day 1 otherwise, so it is never today.
        row(things.caldroidFragment.getView(), R.id.tv1, today == 1 ? "2" : "1").performClick();

        ArrayList<View> found = new ArrayList<View>();
        things.caldroidFragment.getView().findViewsWithText(found, Integer.toString(today), View.FIND_VIEWS_WITH_TEXT);
        // Keeps exact matches only, since "1" also matches "11" and "21".
        found.removeIf(view -> !((TextView) view).getText().toString().equals(Integer.toString(today)));
        // a day of the month before comes first, one of the month after last
        View cell = (View) found.get(today < 15 ? 0 : found.size() - 1).getParent();
        // Today's cell keeps the point drawable after another day was tapped.
        assertEquals(R.drawable.point,
                shadowOf(((ImageView) cell.findViewById(R.id.point1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void otherLocationsOpenAfterALongerListAndSearchTheTappedAddress() throws Exception {
        // an earlier visit left the popup of a longer list's third location open
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("otherlocationsthingslastPop", 2).commit();
        ThingsModule things = open("11");
        names(things, 5);
        list(things).performItemClick(list(things).getChildAt(0), 0, 0);
        Host.settle(200);
        ((ViewGroup) things.findViewById(R.id.things_detail_place_actionbar_container)).getChildAt(1).performClick();
        Activity otherLocations = Host.next(things);

        MapView map = (MapView) otherLocations.findViewById(R.id.other_locations_things_map_view);
        ((ItemizedOverlay<?>) map.getOverlays().get(0)).onTap(new GeoPoint(36145003, -86810000), map); // just above the pin's point
        ((View) map.findViewById(R.id.map_overlayout_title).getParent().getParent()).performClick();
        // The address is URL-encoded, with %20 for spaces and %2C for commas, in a geo URI at 0,0.
        assertEquals("geo:0,0?q=2100%20West%20End%20Ave%2C%20Nashville%2C%20TN%2037203",
                shadowOf(otherLocations).getNextStartedActivity().getDataString());
    }
}
