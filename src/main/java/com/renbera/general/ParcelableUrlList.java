package com.renbera.general;

import android.os.Parcel;
import android.os.Parcelable;

import com.renbera.general.api.Url;

import java.util.ArrayList;

/**
 * A module's url list handed to UrlListView in its intent: a count, then each url's title and
 * link.
 */
public class ParcelableUrlList implements Parcelable {

    private ArrayList<Url> urlList;

    /**
     * @param urlList the urls; null is carried as an empty list
     */
    public ParcelableUrlList(ArrayList<Url> urlList) {
        this.urlList = urlList == null ? new ArrayList<Url>() : urlList;
    }

    /**
     * Reads exactly what writeToParcel writes: the count first, then the title and link of each
     * url, in that order.
     */
    public ParcelableUrlList(Parcel in) {
        urlList = new ArrayList<Url>();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            Url u = new Url();
            // A null title or link comes back as null, because Parcel's writeString and readString
            // carry null.
            u.setUrlTitle(in.readString());
            u.setUrlLink(in.readString());
            urlList.add(u);
        }
    }

    public ArrayList<Url> getUrlList() {
        return urlList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor; if one changes without the other,
        // every entry after it is misread.
        dest.writeInt(urlList.size());
        for (Url u : urlList) {
            dest.writeString(u.getUrlTitle());
            dest.writeString(u.getUrlLink());
        }
    }

    public static final Creator<ParcelableUrlList> CREATOR = new Creator<ParcelableUrlList>() {
        public ParcelableUrlList createFromParcel(Parcel in) { return new ParcelableUrlList(in); }
        public ParcelableUrlList[] newArray(int size) { return new ParcelableUrlList[size]; }
    };

}
