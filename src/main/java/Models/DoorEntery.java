/*
 * A plain holder filled through its setters. Only the guest's number, the date and the name can be
 * read back here.
 */
package Models;

/**
 * One guest code as the guest list gives it: who made it, for whom, when.
 */
public class DoorEntery {
    int ix;
    String guestCellular;
    String creatorCellular;
    /**
     * The date is kept as text as received and is not parsed here.
     */
    String date;
    String code;
    String name;

    public void setIx(int ix) {
        this.ix = ix;
    }

    public String getGuestCellular() {
        return guestCellular;
    }

    public void setGuestCellular(String guestCellular) {
        this.guestCellular = guestCellular;
    }

    public void setCreatorCellular(String creatorCellular) {
        this.creatorCellular = creatorCellular;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
