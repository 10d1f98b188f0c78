/*
 * Plain data holder for a building's counts, address, city, guest flag and coordinates; ints and
 * doubles start at zero, strings empty.
 */
package Models;

public class Building {
    public int	BuildingId    = 0;
    public int	MaxApartments = 0;
    public int	MaxEntrance   = 0;
    public String	              Address       = "";
    public int allowguests = 0;
    public String City	      = "";
    public int MaxGuard = 0;
    public double Lat = 0;
    public double Lon = 0;
}
