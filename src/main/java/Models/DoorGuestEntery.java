/*
 * Plain bean for one door-entry record: open time, an int open flag, an index, entrance and tenant
 * names, a picture URL and picUpTime, each read and written through a getter and setter.
 */
package Models;

public class DoorGuestEntery {
String openTime;
/**
 * wasOpen is kept as an int rather than a boolean, so the meaning of each value is set by whoever
 * fills it.
 */
int wasOpen;
int ix;
String entranceName;
/**
 * Only tanentName starts as an empty string; the other String fields stay null until their setter
 * runs.
 */
String tanentName = "";
String pictureurl;
String picUpTime;

    public String getPictureurl() {
        return pictureurl;
    }

    public void setPictureurl(String pictureurl) {
        this.pictureurl = pictureurl;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public int getWasOpen() {
        return wasOpen;
    }

    public void setWasOpen(int wasOpen) {
        this.wasOpen = wasOpen;
    }

    public String getPicUpTime() {
        return picUpTime;
    }

    public void setPicUpTime(String picUpTime) {
        this.picUpTime = picUpTime;
    }

    public String getEntranceName() {
        return entranceName;
    }

    public void setTanentName(String tanentName) {
        this.tanentName = tanentName;
    }

    public String getTanentName() {
        return tanentName;
    }

    public void setEntranceName(String entranceName) {
        this.entranceName = entranceName;
    }

    public int getIx() {
        return ix;
    }

    public void setIx(int ix) {
        this.ix = ix;
    }
}
