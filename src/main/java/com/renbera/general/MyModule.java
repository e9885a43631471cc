/*
 * Copies the shared fields of a Module and then unpacks its URL list, phone numbers and typed
 * detail entries into flat properties for each module type. Callers build it from a Module and
 * then call inflateModuleURLs, inflateModuleNumbers and inflateModuleDetails. Until the matching
 * inflate step has run, the module-specific getters return their defaults (null, false or 0).
 * inflateModuleDetails chooses a target field from the pair of moduleType and each detail's type
 * string. Every other member is a plain accessor over that state.
 */
package com.renbera.general;

import android.util.Log;

import com.renbera.general.api.CallNumber;
import com.renbera.general.api.Detail;
import com.renbera.general.api.ItemDetails;
import com.renbera.general.api.Module;
import com.renbera.general.api.Url;
import com.renbera.json.ModuleDetail;
import com.renbera.json.ModuleDetailValues;
import com.renbera.json.ModuleDetails;

import java.util.ArrayList;
import java.util.List;

public class MyModule extends Module {

	/**
	 * These view flags start false. inflateModuleDetails only ever sets them to true, and only for
	 * things modules, when a detail of the matching type is present; the detail's value is never
	 * read for them.
	 */
	private boolean hasMapView;
	private boolean hasTileView;
	private boolean defaultToMapView;
	private boolean viewCalendar;
	private boolean dev;

	/**
	 * Stays 0 until a query_limit detail is parsed.
	 */
	private int queryLimit;
	
	private String emptyQueryMessage;
	private String bannerData;
	private String filterSetting;
	/**
	 * Kept as the raw strings taken from things details; nothing here parses them or handles
	 * units.
	 */
	private String mapDefaultRange;
	private String mapRangeVariable;

	/**
	 * Starts as an empty Url so setURLLink and setURLTitle can write into it before any URL is
	 * inflated. inflateModuleURLs replaces it when the module has exactly one URL.
	 */
	private Url URL = new Url();

    /**
     * A list of additional URLs a module might have
     */
	private ArrayList<Url> urlListData;
	
	/**
	 * inflateModuleNumbers fills this with a copy of the module's number items; it is null until
	 * then.
	 */
	private ArrayList<CallNumber> callNumberList;
	/**
	 * These are boxed but start as false, so the getters return false rather than null unless a
	 * caller explicitly sets null.
	 */
	private Boolean webviewExternalLink = false;
	private Boolean webviewExternalNav = false;
	
	// audio
	private String audioConfigUri;
	//calendar feed
	private String calendarFeedConfigUri;

    // podcasts
    private String iTunesPodcastConfig;
	
	// video
	private String videoFeedUrl;
	private String videoFeedRefreshUrl;

	// location info
	private String locationInfoUrl;
	private String locationInfoRefreshUrl;
	
	// ID Card
	private String idWelcomeCopy;
	private String idCreatedCopy;
	
	// CCB
	private String ccbEndpoint;
	private String ccbUsername;
	private String ccbPassword;

	// RSS module
	private String rssUrl;
	private String rssBackgroundUrl;

    /**
     * The hunt configuration and item list are held as unparsed strings, exactly as they arrive in
     * detail values.
     */
    private String huntRawConfig;
    private String huntRawItems;

    private String appID;
	private String appKey;

    /**
     * Copies each non-null field of the source Module, so the default stays in place for any field
     * the source lacks; moduleOrder is copied without a null check. A null obj leaves every
     * inherited field at its default. The module-specific fields stay unset until the inflate
     * methods run.
     */
    public MyModule(Module obj){
        if (obj!=null){
            if (obj.getCreated() != null)
                created = obj.getCreated();
            if (obj.getModified() != null)
                modified = obj.getModified();
            if (obj.getModuleId() != null)
                moduleId = obj.getModuleId();
            if (obj.getModuleBannerId() != null)
                moduleBannerId = obj.getModuleBannerId();
            if (obj.getModuleDetails() != null)
                moduleDetails = obj.getModuleDetails();
            if (obj.getModuleName() != null)
                moduleName = obj.getModuleName();
            moduleOrder = obj.getModuleOrder();
            if (obj.getModuleNumbers() != null)
                moduleNumbers = obj.getModuleNumbers();
            moduleOrder = obj.getModuleOrder();
            if (obj.getModuleTile() != null)
                moduleTile = obj.getModuleTile();
            if (obj.getModuleTitle() != null)
                moduleTitle = obj.getModuleTitle();
            if (obj.getModuleType() != null)
                moduleType = obj.getModuleType();
            if (obj.getModuleUrls() != null)
                moduleUrls = obj.getModuleUrls();
        }
    }

    public String getAppID(){

        return appID;
    }

    public void setAppID(String val){

        appID = val;
    }

    public String getAppKey(){

        return appKey;
    }

    public void setAppKey(String val){

        appKey = val;
    }

    public String getRssUrl(){

        return rssUrl;
    }

    public void setRssUrl(String str){

        rssUrl = str;
    }

    public String getRssBackgroundUrl(){

        return rssBackgroundUrl;
    }

    public void setRssBackgroundUrl(String str){

        rssBackgroundUrl = str;
    }

    public String getHuntRawConfig(){

        return huntRawConfig;
    }

    public void setHuntRawConfig(String str){

        huntRawConfig = str;
    }

    public String getHuntRawItems(){

        return huntRawItems;
    }

    public void setHuntRawItems(String str){

        huntRawItems = str;
    }

    public String getIdWelcomeCopy(){

        return idWelcomeCopy;
    }

    public void setIdWelcomeCopy(String str){
        // Turns each literal backslash-n pair into a real line break, so the stored text
        // Hello\nWorld becomes two lines. A null argument throws NullPointerException. The created
        // copy below gets no such conversion.
        idWelcomeCopy = str.replace("\\n", "\n");
    }

    public String getIdCreatedCopy(){

        return idCreatedCopy;
    }

    public void setIdCreatedCopy(String str){

        idCreatedCopy = str;
    }
	
	public String getCCBEndpoint(){
		
		return ccbEndpoint;
	}

    public void setCCBEndpoint(String str){

        ccbEndpoint = str;
    }

    public String getCCBUsername(){

        return ccbUsername;
    }

    public void setCCBUsername(String str){

        ccbUsername = str;
    }

    public String getCCBPassword(){

        return ccbPassword;
    }

    public void setCCBPassword(String str){

        ccbPassword = str;
    }

    public String getEmptyQueryMessage(){

        return emptyQueryMessage;
    }

    public void setEmptyQueryMessage(String str){

        emptyQueryMessage = str;
    }

    /**
     * Returns the same field as hasMapView().
     */
    public boolean isHasMapView() {

        return hasMapView;
    }

    /**
     * Writes into whatever Url object is current. After inflateModuleURLs swaps in a single
     * inflated Url, this changes that object rather than the initial empty one.
     */
    public void setURLLink(String str){

        URL.setUrlLink(str);
    }

    public  void  setFilterSetting(String str){
        filterSetting = str;
    }

    public boolean hasMapView() {

        return hasMapView;
    }

    public void setHasMapView(boolean hasMapView) {

        this.hasMapView = hasMapView;
    }

    public boolean hasTileView() {

        return hasTileView;
    }

    public void setHasTileView(boolean hasTileView){ this.hasTileView = hasTileView;}

    /**
     * default the module to map view
     * @return - true if the view should default to map view
     */
    public boolean isDefaultToMapView(){

        return defaultToMapView;
    }

    public void setDefaultToMapView(boolean defaultToMapView)
    { this.defaultToMapView = defaultToMapView; }

    public int getQueryLimit(){ return queryLimit; }
    public void setQueryLimit(int limit)
    { this.queryLimit = limit; }

    public String getMapDefaultRange(){ return mapDefaultRange; }
    public void setMapDefaultRange(String range){ this.mapDefaultRange = range; }

    public String getMapRangeVariable(){ return mapRangeVariable; }
    public void setMapRangeVariable(String rangeVariable) { this.mapRangeVariable = rangeVariable; }

	/**
	 * Replaces the whole object, so values written earlier through setURLLink or setURLTitle on
	 * the old object no longer show through getURL.
	 */
	public void setURL(Url URL) {
		
		this.URL = URL;
	}

    public void setURLTitle(String str){

        URL.setUrlTitle(str);
    }
	
	public Url getURL() {
		
		return URL;
	}

    public void setUrlListData(ArrayList<Url> urlListData){ this.urlListData = urlListData; }

    public ArrayList<Url> getUrlListData(){ return urlListData; }

    public ArrayList<CallNumber> getCallNumberList() {
		
		return callNumberList;
	}
	
	public void setCallNumberList(ArrayList<CallNumber> callNumberList) {
		
		this.callNumberList = callNumberList;
	}

    public void setBannerData(String bannerData){

        this.bannerData = bannerData;
    }

    public String getBannerData(){

        return bannerData;
    }

    public String getFilterSetting(){

        return filterSetting;
    }

    /**
     * Whether to view the calendar or not
     * @return - true if the view should be calendar
     */
    public boolean isViewCalendar(){

        return viewCalendar;
    }

    public void setViewCalendar(boolean viewCalendar){

        this.viewCalendar = viewCalendar;
    }

    public Boolean getWebviewExternalLink(){

        return webviewExternalLink;
    }

    public void setWebviewExternalLink(Boolean webviewExternalLink){

        this.webviewExternalLink = webviewExternalLink;
    }

    public Boolean getWebviewExternalNav(){

        return webviewExternalNav;
    }

    public void setWebviewExternalNav(Boolean val){

        this.webviewExternalNav = val;
    }

    public String getAudioConfigUri(){

        return audioConfigUri;
    }

    public void setAudioConfigUri(String audioConfigUri){

        this.audioConfigUri = audioConfigUri;
    }
	
	public String getCalendarFeedConfigUri(){
		
		return calendarFeedConfigUri;
	}
	
	public void setCalendarFeedConfigUri(String calendarFeedConfigUri){
		
		this.calendarFeedConfigUri = calendarFeedConfigUri;
	}

    public String getiTunesPodcastConfig(){

        return iTunesPodcastConfig;
    }

    public void setiTunesPodcastConfig(String iTunesPodcastConfig){

        this.iTunesPodcastConfig = iTunesPodcastConfig;
    }

    public String getVideoFeedUrl(){

        return videoFeedUrl;
    }

    public void setVideoFeedUrl(String videoFeedUrl){

        this.videoFeedUrl = videoFeedUrl;
    }

    public String getVideoFeedRefreshUrl(){

        return videoFeedRefreshUrl;
    }

    public void setVideoFeedRefreshUrl(String videoFeedRefreshUrl){

        this.videoFeedRefreshUrl = videoFeedRefreshUrl;
    }

    public String getLocationInfoUrl(){

        return locationInfoUrl;
    }

    public void setLocationInfoUrl(String locationInfoUrl){

        this.locationInfoUrl = locationInfoUrl;
    }

    public String getLocationInfoRefreshUrl(){

        return locationInfoRefreshUrl;
    }

    public void setLocationInfoRefreshUrl(String locationInfoRefreshUrl){

        this.locationInfoRefreshUrl = locationInfoRefreshUrl;
    }

    /**
     * Copies the module's URL items into a new list stored in urlListData. When there is exactly
     * one URL it also becomes the primary URL; with zero or several URLs, URL keeps whatever it
     * held before. Without a URL container nothing happens and urlListData stays null.
     */
    public void inflateModuleURLs(){

        if (getModuleUrls() != null){
            ArrayList<Url> urls = new ArrayList<Url>();
            urls.addAll(getModuleUrls().getItem());
            if (urls.size() == 1)
                setURL(urls.get(0));
            setUrlListData(urls);
        }
    }

    /**
     * Follows the same pattern as the URLs: it copies the number items into a new list, and leaves
     * callNumberList null when the module has no numbers container.
     */
    public void inflateModuleNumbers(){

        if (getModuleNumbers() != null)
        {
            ArrayList<CallNumber> nums = new ArrayList<CallNumber>();
            nums.addAll(getModuleNumbers().getItem());
            setCallNumberList(nums);
        }
    }

    /**
     * Walks each detail, rebuilds it as a ModuleDetail, and sends its first value to the field
     * that matches the pair of moduleType and detail type. Detail types that are not listed for
     * the module's type are ignored. When two details map to the same field, the later one in the
     * list wins. moduleType must be non-null once any detail exists, because a switch on a null
     * String throws NullPointerException.
     */
    public void inflateModuleDetails(){
        if (getModuleDetails() != null)
        {
            ItemDetails myItem = getModuleDetails();
            List<Detail> myDetails = myItem.getItem();
            ModuleDetails details = new ModuleDetails();
            for(Detail detail : myDetails){
                ModuleDetail newDetail = new ModuleDetail();
                newDetail.setType(detail.getDetailType());
                List<String> detailValues = detail.getDetailValues().getItem();
                // Details without values are skipped entirely, so they set no field at all. Every
                // remaining value is added to values below, which is what lets the first-value
                // lookup assume the list is not empty.
                if (detailValues==null||detailValues.size()==0)
                    continue;
                ModuleDetailValues values = new ModuleDetailValues();
                for(String value : detailValues){
                    values.addItem(value);
                }
                newDetail.setValues(values);
                details.addItem(newDetail);

                // Logging happens only when dev is true.
                if (dev) Log.d("AMP_ModuleDetails", " - type = " + newDetail.getType());

                String dataType = newDetail.getType();

                ArrayList<String> vals = new ArrayList<String>();
                if (newDetail.getValues() != null &&values.getValues().size()>0)
                {
                    for (String value : values.getValues()){
                        if (dev) Log.d("AMP_ModuleDetails", " -- value = " + value);
                        vals.add(value);
                    }
                }
                // Only the first value is used. For example, a config-url detail with values [a,
                // b] in an audio module sets the audio config URI to a, and b is ignored.
                String val = vals.get(0);
                switch(moduleType){
                    case "audio":
                        if (dataType.equals("config-url")){
                            setAudioConfigUri(val);
                        }
                        break;
                    case "calendar-feed":
                        if (dataType.equals("content-url")){
                            setCalendarFeedConfigUri(val);
                        }
                        break;
                    case "video":
                        // Video and location-info use the keys config-uri and refresh-uri, while
                        // audio and podcast use config-url. The strings must match exactly.
                        if (dataType.equals("config-uri")){
                            setVideoFeedUrl(val);
                        } else if (dataType.equals("refresh-uri")){
                            setVideoFeedRefreshUrl(val);
                        }
                        break;
                    case "location-info":
                        if (dataType.equals("config-uri")){
                            setLocationInfoUrl(val);
                        } else if (dataType.equals("refresh-uri")){
                            setLocationInfoRefreshUrl(val);
                        }
                        break;
                    case "id-card":
                        if (dataType.equals("welcome"))
                            setIdWelcomeCopy(val);
                        else if (dataType.equals("created"))
                            setIdCreatedCopy(val);
                        break;
                    // All three types share the same endpoint, username and password keys, and
                    // fill the same three fields.
                    case "ccb-calendar":
                    case "ccb-groupfinder":
                    case "ccb-checkin":
                        switch (dataType) {
                            case "endpoint":
                                setCCBEndpoint(val);
                                break;
                            case "username":
                                setCCBUsername(val);
                                break;
                            case "password":
                                setCCBPassword(val);
                                break;
                        }
                        break;
                    // The external flags ignore the detail value; the presence of the detail type
                    // alone sets them.
                    case "url_listview":
                        if (dataType.equals("external_link")) {
                            setWebviewExternalLink(true);
                        }
                        break;
                    case "webview":
                        if (dataType.equals("external_link")) {
                            setWebviewExternalLink(true);
                        }
                        else if (dataType.equals("external_nav")){
                            setWebviewExternalLink(false);
                            setWebviewExternalNav(true);
                        }
                        break;
                    // Flag entries turn their field on whatever their value. The filter, range,
                    // variable-name and query_limit entries store the value itself.
                    case "things":
                        switch (dataType) {
                            case "event_calendar_view":
                                setViewCalendar(true);
                                break;
                            case "tile_view":
                                setHasTileView(true);
                                break;
                            case "filter":
                                setFilterSetting(val);
                                break;
                            case "has_map_view":
                                setHasMapView(true);
                                break;
                            case "default_to_map_view":
                                setDefaultToMapView(true);
                                break;
                            case "map_default_range":
                                setMapDefaultRange(val);
                                break;
                            case "map_range_variable_name":
                                setMapRangeVariable(val);
                                break;
                            case "query_limit":
                                // Parses the limit as a decimal int, so "25" gives 25. Text that
                                // cannot be parsed throws NumberFormatException, which stops
                                // processing of the remaining details.
                                setQueryLimit(Integer.parseInt(val));
                                break;
                        }
                        break;
                    case "hunt":
                        if (dataType.equals("configuration")) {
                            setHuntRawConfig(val);
                        } else if (dataType.equals("items")) {
                            setHuntRawItems(val);
                        }
                        break;
                    case "podcast-itunes":
                        if (dataType.equals("config-url")){
                            setiTunesPodcastConfig(val);
                        }
                        break;
                    case "rss-feed":
                        if (dataType.equals("feed-url")) {
                            setRssUrl(val);
                        }
                        else if (dataType.equals("background")){
                            setRssBackgroundUrl(val);
                        }
                        break;
                }

            }

        }
    }
}
