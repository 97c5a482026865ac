/*
 * Plain data class that travels two ways. Gson fills its public fields by name, and the Parcelable
 * code writes and reads them in a fixed order for fragment arguments.
 */
package com.yixia.videoeditor.po;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A home feed category (tab). Read with Gson from index_cate.json entries, e.g.
 * {"categoryId":12,"categoryName":"Food","columns":1,"ad":{"android":{...}}}, cached as JSON inside
 * POCategoryIndex lists, and handed to the category fragments as a Parcelable argument.
 * <p>
 * Negative ids are local tabs (-2 recommend, -3 new). columns is the list layout; 0 or less means
 * the default. ad is the SDK ad slot setup for the category, or null.
 */
public class POCategory implements Parcelable {

    public int categoryId;
    public String categoryName;
    public int columns;
    public POAdForSDK ad;

    public POCategory() {
    }

    /**
     * columns stays 0 and ad null here, so a tab built this way gets the default layout and no ad.
     */
    public POCategory(String categoryName, int categoryId) {
        this.categoryName = categoryName;
        this.categoryId = categoryId;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    /**
     * Fields are read in exactly the order writeToParcel wrote them (id, name, columns, ad);
     * changing one side without the other shifts every later value.
     */
    protected POCategory(Parcel in) {
        categoryId = in.readInt();
        categoryName = in.readString();
        columns = in.readInt();
        // The ad is read with POAdForSDK's class loader so its Creator can be found, and a null ad
        // written by writeParcelable reads back as null.
        ad = in.readParcelable(POAdForSDK.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(categoryId);
        dest.writeString(categoryName);
        dest.writeInt(columns);
        dest.writeParcelable(ad, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<POCategory> CREATOR = new Creator<POCategory>() {
        @Override
        public POCategory createFromParcel(Parcel in) {
            return new POCategory(in);
        }

        @Override
        public POCategory[] newArray(int size) {
            return new POCategory[size];
        }
    };
}
