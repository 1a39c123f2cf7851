package com.dortabex.center.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CategoryList implements Parcelable {

    private int  typeid;
    private String typename;
    private String flagcount;
    private List<CategoryData> secrows;

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getFlagcount() {
        return flagcount;
    }

    public void setFlagcount(String flagcount) {
        this.flagcount = flagcount;
    }

    public List<CategoryData> getSecrows() {
        return secrows;
    }

    public void setSecrows(List<CategoryData> secrows) {
        this.secrows = secrows;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.typeid);
        dest.writeString(this.typename);
        dest.writeString(this.flagcount);
        dest.writeList(this.secrows);
    }

    public CategoryList() {
    }

    protected CategoryList(Parcel in) {
        this.typeid = in.readInt();
        this.typename = in.readString();
        this.flagcount = in.readString();
        this.secrows = new ArrayList<CategoryData>();
        in.readList(this.secrows, CategoryData.class.getClassLoader());
    }

    public static final Parcelable.Creator<CategoryList> CREATOR = new Parcelable.Creator<CategoryList>() {
        @Override
        public CategoryList createFromParcel(Parcel source) {
            return new CategoryList(source);
        }

        @Override
        public CategoryList[] newArray(int size) {
            return new CategoryList[size];
        }
    };
}
