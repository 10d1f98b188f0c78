/*
 * Turns JSON text from the server into model objects, or into LocalData state for the signed-in
 * tenant. Each method catches parse errors, prints them, and returns whatever it built before the
 * failure, so callers get partial results rather than exceptions and never a null collection or
 * Building. getDoorGuestEntery also looks up entrance and tenant names in DBEntrance and
 * DBTenants, so those stores must already be filled for the names to appear. GetTenantDetails sets
 * the building number that ImageLoader later reads from LocalData.
 */
package Utils;

import DataBases.DBEntrance;
import DataBases.DBTenants;

import Models.Building;
import Models.DoorEntery;
import Models.DoorGuest;
import Models.DoorGuestEntery;
import Models.Entrance;
import Models.Monitor;
import Models.Tenant;

import android.util.Log;

import com.seldelio.intercomclient.LocalData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonConverter {

    /**
     * Every key is optional, and a missing one leaves the Building default in place. Text that is
     * not valid JSON yields an empty Building. A value of the wrong type stops parsing, keeping
     * the fields set before it.
     */
    public static Building GetBuilding(String jsons)
    {
        Building building = new Building();
        JSONObject jsonobj;

        try {

            jsonobj = new JSONObject(jsons);
            if (jsonobj.has("address"))
            building.Address = jsonobj.getString("address");
            if (jsonobj.has("city"))
            building.City = jsonobj.getString("city");
            if (jsonobj.has("maxappartments"))
            building.MaxApartments = jsonobj.getInt("maxappartments");
            if (jsonobj.has("maxentrance"))
            building.MaxEntrance = jsonobj.getInt("maxentrance");
            if (jsonobj.has("maxguard"))
            building.MaxGuard = jsonobj.getInt("maxguard");
            if (jsonobj.has("allowguests"))
            building.allowguests = jsonobj.getInt("allowguests");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return building;
    }
    /**
     * All eight keys are required in each element. A tenant is added only after all of its fields
     * are read, so a bad element ends the loop and drops it and every later one. For example, with
     * three elements where the second lacks "serial", only the first is returned.
     */
    public static ArrayList<Tenant> getTenants(String jsons)
    {
        ArrayList<Tenant> res = new ArrayList<>();
        Tenant user;
        JSONObject jsonobj;
        JSONArray array;

        try {

            array = new JSONArray(jsons);

            for (int i=0;i<array.length();i++) {
                jsonobj = array.getJSONObject(i);

                user = new Tenant();
                user.PK = jsonobj.getInt("id");
                user.ApparmentNumber = jsonobj.getInt("appartment");
                user.Name = jsonobj.getString("name");
                user.LastName = jsonobj.getString("lastname");
                user.QBId = jsonobj.getString("qbid");
                user.QBPassword = jsonobj.getString("qbpassword");
                user.Cellolar = jsonobj.getString("cellular");
                user.serial = jsonobj.getInt("serial");
                res.add(user);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Same rules as getTenants, but no "cellular" key is read.
     */
    public static ArrayList<Monitor> getMonitors(String jsons)
    {
        ArrayList<Monitor> res = new ArrayList<>();
        Monitor user;
        JSONObject jsonobj;
        JSONArray array;
        try {

            array = new JSONArray(jsons);

            for (int i=0;i<array.length();i++) {
                jsonobj = array.getJSONObject(i);

                user = new Monitor();
                user.PK = jsonobj.getInt("id");
                user.ApparmentNumber = jsonobj.getInt("appartment");
                user.Name = jsonobj.getString("name");
                user.LastName = jsonobj.getString("lastname");
                user.QBId = jsonobj.getString("qbid");
                user.QBPassword = jsonobj.getString("qbpassword");
                user.serial = jsonobj.getInt("serial");
                res.add(user);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * "qbid" maps to QBId while "qblogin" maps to QBIdReal. Every key except "androidOS" is
     * required, and a failure drops that entrance and all later ones.
     */
    public static ArrayList<Entrance> getEntrance(String jsons)
    {
        ArrayList<Entrance> res = new ArrayList<>();
        Entrance entra;
        JSONObject jsonobj;
        JSONArray array;

        try {

            array = new JSONArray(jsons);

            for (int i=0;i<array.length();i++) {
                jsonobj = array.getJSONObject(i);

                entra = new Entrance();
                entra.PK = jsonobj.getInt("id");
                entra.Name = jsonobj.getString("name");
                entra.QBId = jsonobj.getString("qbid");
                entra.QBIdReal = jsonobj.getString("qblogin");
                entra.QBPassword = jsonobj.getString("qbpassword");
                entra.serial = jsonobj.getInt("serial");
                entra.isSecurity = jsonobj.getInt("issecurity");
                entra.appartment = jsonobj.getInt("appartment");
                // The inner catch keeps the entrance in the list even when "androidOS" holds a
                // non-integer value; only that field stays at its default.
                try {
                    if(jsonobj.has("androidOS"))
                        entra.androidOS = jsonobj.getInt("androidOS");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                res.add(entra);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Reads only id, name and cellular, so every other Tenant field keeps its default.
     */
    public static ArrayList<Tenant> getHouseCommittee(String jsons)
    {
        ArrayList<Tenant> res = new ArrayList<>();
        Tenant user;
        JSONObject jsonobj;
        JSONArray array;

        try {

            array = new JSONArray(jsons);

            for (int i=0;i<array.length();i++) {
                jsonobj = array.getJSONObject(i);

                user = new Tenant();
                user.PK = jsonobj.getInt("id");
                user.Name = jsonobj.getString("name");
                user.Cellolar = jsonobj.getString("cellular");

                res.add(user);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }
    /**
     * Returns one DoorGuest per element of "guests". When "otherEnters" exists, one more DoorGuest
     * is appended last; it has only its entry list set. Both top-level keys are optional here, so
     * a reply with neither gives an empty list.
     */
    public static ArrayList<DoorGuest> getDoorGuestEntery(String jsons)
    {

        ArrayList<DoorGuest> res = new ArrayList<>();
        DoorGuest doorGuest;
        DoorGuestEntery doorGuestEntery;
        JSONObject jsonobj;
        JSONArray array;
        JSONArray array2;

        try {

            if (new JSONObject(jsons).has("guests")) {
                array = new JSONObject(jsons).getJSONArray("guests");

                for (int i = 0; i < array.length(); i++) {
                    jsonobj = array.getJSONObject(i);

                    doorGuest = new DoorGuest();
                    doorGuest.setIx(jsonobj.getInt("ix"));
                    doorGuest.setCell(jsonobj.getString("guestCellular"));
                    doorGuest.setStartDate(jsonobj.getString("authfrom"));
                    doorGuest.setEndDate(jsonobj.getString("authto"));
                    doorGuest.setName(jsonobj.getString("name"));
                    doorGuest.setCode(jsonobj.getString("code"));

                    // Any failure inside an entry, such as a missing "dt", skips the
                    // setDoorGuestEnters call below. The guest is still added, but without any of
                    // its entries.
                    try {
                        // A JSON null under "enters" makes getJSONArray throw, and the catch below
                        // handles it the same way.
                        if (jsonobj.has("enters") && jsonobj.get("enters") != null) {
                            array2 = jsonobj.getJSONArray("enters");

                            ArrayList<DoorGuestEntery> list2 = new ArrayList<>();
                            for (int p = 0; p < array2.length(); p++) {

                                // Reusing jsonobj is harmless because every field of the guest was
                                // read above.
                                jsonobj = array2.getJSONObject(p);

                                doorGuestEntery = new DoorGuestEntery();
                                doorGuestEntery.setIx(jsonobj.getInt("ix"));
                                doorGuestEntery.setOpenTime(jsonobj.getString("dt"));
                                doorGuestEntery.setPictureurl(jsonobj.getString("pictureurl"));
                                doorGuestEntery.setPicUpTime(jsonobj.getString("picUpTime"));
                                doorGuestEntery.setWasOpen(jsonobj.getInt("wasopen"));
                                try {
                                    int entrance = jsonobj.getInt("entrance");
                                    // An unknown entrance id, a missing "entrance" key or any
                                    // lookup error leaves the entrance name unset. The entry
                                    // itself is still kept.
                                    if (DBEntrance.Get(entrance) != null)
                                        doorGuestEntery.setEntranceName(DBEntrance.Get(entrance).GetName());
                                } catch (Exception ex) {

                                }
                                try {
                                    int tenant = jsonobj.getInt("tenant");
                                    if (DBTenants.Get(tenant) != null)
                                        doorGuestEntery.setTanentName(DBTenants.Get(tenant).GetName());
                                } catch (Exception ex) {

                                }

                                // Inserting at the front reverses the server order: entries a, b,
                                // c come out as c, b, a.
                                list2.add(0, doorGuestEntery);
                            }

                            doorGuest.setDoorGuestEnters(list2);
                        }

                    } catch (Exception ex) {

                    }

                    res.add(doorGuest);
                }

            }
            if (new JSONObject(jsons).has("otherEnters")) {
                array2 = new JSONObject(jsons).getJSONArray("otherEnters");

                doorGuest = new DoorGuest();
                ArrayList<DoorGuestEntery> list2 = new ArrayList<>();
                for (int p = 0; p < array2.length(); p++) {
                    // a malformed entry is skipped, the rest are still read
                    try {
                        jsonobj = array2.getJSONObject(p);

                        doorGuestEntery = new DoorGuestEntery();
                        doorGuestEntery.setIx(jsonobj.getInt("ix"));
                        doorGuestEntery.setOpenTime(jsonobj.getString("dt"));
                        doorGuestEntery.setPictureurl(jsonobj.getString("pictureurl"));
                        doorGuestEntery.setPicUpTime(jsonobj.getString("picUpTime"));
                        doorGuestEntery.setWasOpen(jsonobj.getInt("wasopen"));
                        try {
                            int entrance = jsonobj.getInt("entrance");
                            if (DBEntrance.Get(entrance) != null)
                                doorGuestEntery.setEntranceName(DBEntrance.Get(entrance).GetName());
                        } catch (Exception ex) {

                        }
                        try {
                            int tenant = jsonobj.getInt("tenant");
                            if (DBTenants.Get(tenant) != null)
                                doorGuestEntery.setTanentName(DBTenants.Get(tenant).GetName());
                        } catch (Exception ex) {

                        }
                        list2.add(0, doorGuestEntery);
                    } catch (Exception ex) {

                    }
                }
                // Added even when every entry was skipped, in which case the list is empty.
                doorGuest.setDoorGuestEnters(list2);
                res.add(doorGuest);

            }
        } catch (Exception ex) {
            // Invalid JSON, or a missing key in a "guests" element such as "code", lands here.
            // Guests added so far are returned, and "otherEnters" is not read.
            ex.printStackTrace();
        }

        return res;
    }
    /**
     * Unlike getDoorGuestEntery, "guests" is required here. Without it the result is an empty
     * list. A bad element keeps only the entries before it.
     */
    public static ArrayList<DoorEntery> getDoorEnteries(String jsons)
    {
        ArrayList<DoorEntery> res = new ArrayList<>();
        DoorEntery doorEntery;
        JSONObject jsonobj;
        JSONArray array;

        try {

            array = new JSONObject(jsons).getJSONArray("guests");

            for (int i=0;i<array.length();i++) {
                jsonobj = array.getJSONObject(i);

                doorEntery = new DoorEntery();
                doorEntery.setIx(jsonobj.getInt("ix"));
                doorEntery.setGuestCellular(jsonobj.getString("guestCellular"));
                doorEntery.setCreatorCellular(jsonobj.getString("creatorCellular"));
                doorEntery.setDate(jsonobj.getString("date"));
                doorEntery.setCode(jsonobj.getString("code"));
                doorEntery.setName(jsonobj.getString("name"));

                res.add(doorEntery);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }
    /**
     * Fields are written to LocalData one by one, so a failure midway leaves a mix of new and old
     * values. For example, a missing "isadmin" updates everything through serial, while isadmin
     * and qblogin keep their previous values. "qblogin" is read as an integer here, but
     * getEntrance reads it as a string.
     */
    public static void GetTenantDetails(String jsons)
    {
        JSONObject jsonobj;
        try {
            jsonobj = new JSONObject(jsons);
            Log.d("nbTest", "GetTenantDetails");
            LocalData.SetBuldingNumber(jsonobj.getInt("buildingid"));
            LocalData.SetAppartmentNumber(jsonobj.getInt("apartment"));
            LocalData.SetName(jsonobj.getString("name"));
            LocalData.SetLastName(jsonobj.getString("lastname"));
            LocalData.SetQBId(jsonobj.getString("qbid"));
            LocalData.SetQBPassword(jsonobj.getString("qbpassword"));
            LocalData.SetSerial(jsonobj.getInt("serial"));
            LocalData.SetIsAdmin(jsonobj.getInt("isadmin"));
            LocalData.SetQBLogin(jsonobj.getInt("qblogin"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
