package Models;

import java.util.ArrayList;

/**
 * A guest with a door code, and the entries made with it. The group of entries made without a
 * code (otherEnters) is also a DoorGuest, one with no code: isCodeGuest tells them apart.
 */
public class DoorGuest {
    int ix;
    String cell;
    String startDate;
    String endDate;
    String name;
    String code;
    ArrayList<DoorGuestEntery> doorGuestEnters = new ArrayList<>();
    boolean selected;
    boolean istOpen;

    public int getIx() {
        return ix;
    }

    public void setIx(int ix) {
        this.ix = ix;
    }

    public String getCell() {
        return cell;
    }

    public void setCell(String cell) {
        this.cell = cell;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Empty, never null, until set: a guest added on screen has no entries.
     */
    public ArrayList<DoorGuestEntery> getDoorGuestEnters() {
        return doorGuestEnters;
    }

    public void setDoorGuestEnters(ArrayList<DoorGuestEntery> doorGuestEnters) {
        this.doorGuestEnters = doorGuestEnters;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Whether the row shows its entries.
     */
    public boolean isIstOpen() {
        return istOpen;
    }

    public void setIstOpen(boolean istOpen) {
        this.istOpen = istOpen;
    }

    public boolean isCodeGuest() {
        return code != null;
    }
}
