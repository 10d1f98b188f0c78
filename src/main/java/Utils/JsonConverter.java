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

    public static Building GetBuilding(String jsons)
    {
        Building building_ = new Building();
        JSONObject jsonobj;

        try {

            jsonobj = new JSONObject(jsons);
            if (jsonobj.has("address"))
            building_.Address = jsonobj.getString("address");
            if (jsonobj.has("city"))
            building_.City = jsonobj.getString("city");
            if (jsonobj.has("maxappartments"))
            building_.MaxApartments = jsonobj.getInt("maxappartments");
            if (jsonobj.has("maxentrance"))
            building_.MaxEntrance = jsonobj.getInt("maxentrance");
            if (jsonobj.has("maxguard"))
            building_.MaxGuard = jsonobj.getInt("maxguard");
            if (jsonobj.has("allowguests"))
            building_.allowguests = jsonobj.getInt("allowguests");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return building_;
    }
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
    public static ArrayList<DoorGuest> getDoorGuestEntery(String jsons)
    {

        ArrayList<DoorGuest> res = new ArrayList<>();
        DoorGuest DoorGuest;
        DoorGuestEntery DoorGuestEntery;
        JSONObject jsonobj;
        JSONArray array;
        JSONArray array2;

        try {

            if (new JSONObject(jsons).has("guests")) {
                array = new JSONObject(jsons).getJSONArray("guests");

                for (int i = 0; i < array.length(); i++) {
                    jsonobj = array.getJSONObject(i);

                    DoorGuest = new DoorGuest();
                    DoorGuest.setIx(jsonobj.getInt("ix"));
                    DoorGuest.setCell(jsonobj.getString("guestCellular"));
                    DoorGuest.setStartDate(jsonobj.getString("authfrom"));
                    DoorGuest.setEndDate(jsonobj.getString("authto"));
                    DoorGuest.setName(jsonobj.getString("name"));
                    DoorGuest.setCode(jsonobj.getString("code"));

                    try {
                        if (jsonobj.has("enters") && jsonobj.get("enters") != null) {
                            array2 = jsonobj.getJSONArray("enters");

                            ArrayList<DoorGuestEntery> list2 = new ArrayList<>();
                            for (int p = 0; p < array2.length(); p++) {

                                jsonobj = array2.getJSONObject(p);

                                DoorGuestEntery = new DoorGuestEntery();
                                DoorGuestEntery.setIx(jsonobj.getInt("ix"));
                                DoorGuestEntery.setOpenTime(jsonobj.getString("dt"));
                                DoorGuestEntery.setPictureurl(jsonobj.getString("pictureurl"));
                                DoorGuestEntery.setPicUpTime(jsonobj.getString("picUpTime"));
                                DoorGuestEntery.setWasOpen(jsonobj.getInt("wasopen"));
                                try {
                                    int entrance = jsonobj.getInt("entrance");
                                    if (DBEntrance.Get(entrance) != null)
                                        DoorGuestEntery.setEntranceName(DBEntrance.Get(entrance).GetName());
                                } catch (Exception ex) {

                                }
                                try {
                                    int tenant = jsonobj.getInt("tenant");
                                    if (DBTenants.Get(tenant) != null)
                                        DoorGuestEntery.setTanentName(DBTenants.Get(tenant).GetName());
                                } catch (Exception ex) {

                                }

                                list2.add(0, DoorGuestEntery);
                            }

                            DoorGuest.setDoorGuestEnters(list2);
                        }

                    } catch (Exception ex) {

                    }

                    res.add(DoorGuest);
                }

            }
            if (new JSONObject(jsons).has("otherEnters")) {
                array2 = new JSONObject(jsons).getJSONArray("otherEnters");

                DoorGuest = new DoorGuest();
                ArrayList<DoorGuestEntery> list2 = new ArrayList<>();
                for (int p = 0; p < array2.length(); p++) {
                    // a malformed entry is skipped, the rest are still read
                    try {
                        jsonobj = array2.getJSONObject(p);

                        DoorGuestEntery = new DoorGuestEntery();
                        DoorGuestEntery.setIx(jsonobj.getInt("ix"));
                        DoorGuestEntery.setOpenTime(jsonobj.getString("dt"));
                        DoorGuestEntery.setPictureurl(jsonobj.getString("pictureurl"));
                        DoorGuestEntery.setPicUpTime(jsonobj.getString("picUpTime"));
                        DoorGuestEntery.setWasOpen(jsonobj.getInt("wasopen"));
                        try {
                            int entrance = jsonobj.getInt("entrance");
                            if (DBEntrance.Get(entrance) != null)
                                DoorGuestEntery.setEntranceName(DBEntrance.Get(entrance).GetName());
                        } catch (Exception ex) {

                        }
                        try {
                            int tenant = jsonobj.getInt("tenant");
                            if (DBTenants.Get(tenant) != null)
                                DoorGuestEntery.setTanentName(DBTenants.Get(tenant).GetName());
                        } catch (Exception ex) {

                        }
                        list2.add(0, DoorGuestEntery);
                    } catch (Exception ex) {

                    }
                }
                DoorGuest.setDoorGuestEnters(list2);
                res.add(DoorGuest);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return res;
    }
    public static ArrayList<DoorEntery> getDoorEnteries(String jsons)
    {
        ArrayList<DoorEntery> res = new ArrayList<>();
        DoorEntery DoorEntery;
        JSONObject jsonobj;
        JSONArray array;

        try {

            array = new JSONObject(jsons).getJSONArray("guests");

            for (int i=0;i<array.length();i++) {
                jsonobj = array.getJSONObject(i);

                DoorEntery = new DoorEntery();
                DoorEntery.setIx(jsonobj.getInt("ix"));
                DoorEntery.setGuestCellular(jsonobj.getString("guestCellular"));
                DoorEntery.setCreatorCellular(jsonobj.getString("creatorCellular"));
                DoorEntery.setDate(jsonobj.getString("date"));
                DoorEntery.setCode(jsonobj.getString("code"));
                DoorEntery.setName(jsonobj.getString("name"));

                res.add(DoorEntery);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }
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
