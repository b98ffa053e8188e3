/*
 * Carries a wheel picker's title, item list and initial index between activities as a Parcelable.
 * Values are set through the Builder and copied into the object by build(). WheelActivity reads
 * them back through the getters after the Parcel round trip.
 */
package com.valrarix.custom.widget.picker.activity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * <b>功能描述：</b>滚轮参数<br>
 */

public class WheelParam implements Parcelable {
    public String title;
    public int currentItem;
    public List<String> items;

    /**
     * Copies the builder's fields, sharing its items list rather than copying it.
     */
    public WheelParam(Builder builder) {
        title = builder.title;
        currentItem = builder.currentItem;
        items = builder.items;
    }

    /**
     * 创建Builder
     *
     * @return {@link Builder}
     */
    public static Builder builder() {
        return new Builder();
    }

    public List<String> getItems() {
        return items;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor, which reads title, currentItem, then
        // items.
        dest.writeString(title);
        dest.writeInt(currentItem);
        dest.writeStringList(items);
    }

    public WheelParam(Parcel in) {
        title = in.readString();
        currentItem = in.readInt();
        // Rebuilds items as a new ArrayList, so the receiver gets a list separate from the
        // sender's.
        items = in.createStringArrayList();
    }

    public static final Creator<WheelParam> CREATOR = new Creator<WheelParam>() {
        @Override
        public WheelParam createFromParcel(Parcel in) {
            return new WheelParam(in);
        }

        @Override
        public WheelParam[] newArray(int size) {
            return new WheelParam[size];
        }
    };

    /**
     * <b>功能描述：</b>Builder<br>
     */
    public static class Builder {
        /**
         * Defaults to 0, so a WheelParam built without setCurrentItem starts at the first item.
         */
        public int currentItem = 0;
        public String title;
        /**
         * Left null unless setItems is called.
         */
        public List<String> items;

        /**
         * 设置标题
         *
         * @param title title
         * @return {@link Builder}
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 设置当前项
         *
         * @param currentItem currentItem
         * @return {@link Builder}
         */
        public Builder setCurrentItem(int currentItem) {
            this.currentItem = currentItem;
            return this;
        }

        /**
         * 设置项
         *
         * @param list {@link List<String>}
         * @return {@link Builder}
         */
        public Builder setItems(List<String> list) {
            items = list;
            return this;
        }

        /**
         * 创建对象
         *
         * @return {@link WheelParam}
         */
        public WheelParam build() {
            return new WheelParam(this);
        }

    }
}
