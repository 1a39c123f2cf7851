/*
 * Describes one scan result with public name, address, type and pair-flag fields, each also
 * reachable through a getter and setter.
 */
package com.dortabex.center.bean;

public class ScanInfo{
    public String name;
    public String address;


    public int type ;
    public boolean isPair;

    public boolean isPair() {
        return isPair;
    }

    public void setPair(boolean pair) {
        isPair = pair;
    }

    public ScanInfo(String name, String address, int type,boolean pair) {
        this.name = name;
        this.address = address;
        this.type = type;
        this.isPair = pair;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Equality uses only name and address, null-safe, so two results differing only in type or
     * isPair are equal and a HashSet keeps just the first.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScanInfo scanInfo = (ScanInfo) o;

        if (name != null ? !name.equals(scanInfo.name) : scanInfo.name != null) return false;
        return address != null ? address.equals(scanInfo.address) : scanInfo.address == null;
    }

    /**
     * Matches equals: 31 * hash(name) + hash(address), with null counted as 0, so both null gives
     * 0; changing name or address after insertion into a hash set leaves the entry under its old
     * hash.
     */
    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (address != null ? address.hashCode() : 0);
        return result;
    }
}
