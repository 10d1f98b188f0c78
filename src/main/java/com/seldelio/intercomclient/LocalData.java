/*
 * Keeps the app's persistent settings and device state in one SharedPreferences object held in a
 * static field, with a static getter and setter for each key. SetSP must run before any other
 * method, because every accessor dereferences that field. Every setter writes through commit(), so
 * the value has been written when the call returns. Each getter supplies its own default for a
 * missing key, usually -1 for numbers, null for text and false for flags, with exceptions noted at
 * their getters. Besides plain values it keeps a once-a-day update check and a short-lived saved
 * call Intent.
 */
package com.seldelio.intercomclient;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LocalData {

	/**
	 * Shared by all callers. Replacing it through SetSP switches every later read and write to the
	 * new preferences object.
	 */
	private static SharedPreferences sp;
	
	public static void SetSP(SharedPreferences preferences){
		sp = preferences;
	}
	
	public static String GetQBId(){
		return sp.getString("QBId", null);
	}
	
	public static String GetQBPassword(){
		return sp.getString("QBPassword", null);
	}
	
	
	/**
	 * The key spelling BuldingNumber is shared with SetBuldingNumber. Changing it in only one
	 * place would make stored values unreadable.
	 */
	public static int GetBuildingNumber(){
		return sp.getInt("BuldingNumber", -1);
	}
	
	
	public static void SetDeviceId(String deviceId){
		Editor editor = sp.edit();
        editor.putString("DeviceId", deviceId);
        editor.commit(); 
	}
	
	public static String GetDeviceId(){
		return sp.getString("DeviceId", null);
	}
	
	public static void SetAppartmentNumber(int number){
		Editor editor = sp.edit();
        editor.putInt("AppartmentNumber", number);
        editor.commit(); 
	}
	
	public static int GetAppartmentNumber(){
		return sp.getInt("AppartmentNumber", -1);
	}
	
	public static void SetBuldingNumber(int number){
		Editor editor = sp.edit();
        editor.putInt("BuldingNumber", number);
        editor.commit(); 
	}
	
	public static void SetCellolar(String number){
		Editor editor = sp.edit();
        editor.putString("Cellolar", number);
        editor.commit(); 
	}
	
	public static String GetCellolar(){
		return sp.getString("Cellolar", null);
	}
	
	
	public static void SetName(String name){
		Editor editor = sp.edit();
        editor.putString("Name", name);
        editor.commit(); 
	}
	
	public static String GetName(){
		return sp.getString("Name", null);
	}
	
	public static void SetLastName(String name){
		Editor editor = sp.edit();
        editor.putString("LastName", name);
        editor.commit(); 
	}
	
	public static String GetLastName(){
		return sp.getString("LastName", null);
	}
	
	public static void SetPK(int pk){
		Editor editor = sp.edit();
        editor.putInt("PK", pk);
        editor.commit(); 
	}
	
	public static int GetPK(){
		return sp.getInt("PK", -1);
	}
	
	public static void setPanelAndroidOS(int panelAndroidOS){
		Editor editor = sp.edit();
        editor.putInt("PanelAndroidOS", panelAndroidOS);
        editor.commit(); 
	}
	
	public static int getPanelAndroidOS(){
		// Reads 0 rather than -1 when never set.
		return sp.getInt("PanelAndroidOS", 0);
	}
	
	public static void SetQBId(String QBId){
		Editor editor = sp.edit();
        editor.putString("QBId", QBId);
        editor.commit(); 
	}
	
	public static void SetQBLogin(int QBLogin){
		Editor editor = sp.edit();
        editor.putInt("QBLogin", QBLogin);
        editor.commit(); 
	}
	
	public static int GetQBLogin(){
		return sp.getInt("QBLogin", -1);
	}
	
	public static void SetQBPassword(String QBPassword){
		Editor editor = sp.edit();
        editor.putString("QBPassword", QBPassword);
        editor.commit(); 
	}
	
	public static void SetSerial(int Serial){
		Editor editor = sp.edit();
        editor.putInt("Serial", Serial);
        editor.commit(); 
	}
	

	
	public static int GetSerial(){
		return sp.getInt("Serial", -1);
	}
	
	

	public static void SetAuthPassword(String AuthPassword){
		Editor editor = sp.edit();
        editor.putString("AuthPassword", AuthPassword);
        editor.commit(); 
	}
	
	public static String GetAuthPassword(){
		return sp.getString("AuthPassword", null);
	}
	
	public static void SetIsAdmin(int IsAdmin){
		Editor editor = sp.edit();
        editor.putInt("IsAdmin", IsAdmin);
        editor.commit(); 
	}
	
	public static int GetIsAdmin(){
		return sp.getInt("IsAdmin", 0);
	}
	
	public static void SetRingTime(int time){
		Editor editor = sp.edit();
        editor.putInt("RingTime", time);
        editor.commit(); 
	}
	
	public static int GetRingTime(){
		// A ring time that was never set reads as 20.
		return sp.getInt("RingTime", 20);
	}
	
	public static void setRestrictBackgroundOverlay(boolean isRestrictBackgroundOverlay){
		Editor editor = sp.edit();
        editor.putBoolean("RestrictBackgroundOverlay", isRestrictBackgroundOverlay);
        editor.commit();
	}
	
	public static boolean getRestrictBackgroundOverlay(){
		return sp.getBoolean("RestrictBackgroundOverlay", false);
	}
	
	public static void setRestrictBackground(boolean isRestrictBackground){
		Editor editor = sp.edit();
        editor.putBoolean("RestrictBackground", isRestrictBackground);
        editor.commit();
	}
	
	public static boolean getRestrictBackground(){
		return sp.getBoolean("RestrictBackground", false);
	}

	public static void SetIsRegister(boolean reg){
		Editor editor = sp.edit();
        editor.putBoolean("IsRegister", reg);
        editor.commit(); 
	}
	
	public static boolean GetIsRegister(){
		return sp.getBoolean("IsRegister", false);
	}
	
	public static void SetTimeFrom(String time){
		Editor editor = sp.edit();
        editor.putString("TimeFrom", time);
        editor.commit(); 
	}
	
	public static void SetTimeTo(String time){
		Editor editor = sp.edit();
        editor.putString("TimeTo", time);
        editor.commit(); 
	}
	
	public static String GetTimeFrom(){
		// Both time bounds read as the text 00:00 when unset.
		return sp.getString("TimeFrom", "00:00");
	}
	
	public static String GetTimeTo(){
		return sp.getString("TimeTo", "00:00");
	}
	
	public static void SetIsSilenceMode(boolean mode){
		Editor editor = sp.edit();
        editor.putBoolean("IsSilenceMode", mode);
        editor.commit(); 
	}
	
	public static boolean GetIsSilenceMode(){
		return sp.getBoolean("IsSilenceMode", false);
	}
	
	public static void SetMissedCall(String missedCall){
		Editor editor = sp.edit();
        editor.putString("MissedCall", missedCall);
        editor.commit(); 
	}
	
	public static String GetMissedCall(){
		// When unset this reads as an empty string, not null.
		return sp.getString("MissedCall", "");
	}
	
	public static long GetLastCallId(){
		return sp.getLong("call_id", -1);
	}
	
	public static void SetLastCallId(long call_id){
		final Editor editor = sp.edit();
        editor.putLong("call_id", call_id);
        editor.commit(); 
	}
	
	public static void Reset(){
		// Removes every key, including the registration flag, the device token and the saved call
		// data, so GetIsRegister reads false again afterwards.
		sp.edit().clear().commit();
	}
	
	
	public static void setPTT(boolean en){
		Editor editor = sp.edit();
        editor.putBoolean("pttEnable", en);
        editor.commit();
	}
	
	public static boolean getPTT(){
		// Unlike most flags, this one reads true until it is set.
		return sp.getBoolean("pttEnable", true);
	}
	
	public static void SetIsNeedToLoadImage() {
		Editor editor = sp.edit();
        editor.putBoolean("IsNeedToLoadImage", true);
        editor.commit();
	}
	public static void ResetIsNeedToLoadImage() {
		Editor editor = sp.edit();
        editor.putBoolean("IsNeedToLoadImage", false);
        editor.commit();
	}
	public static boolean GetIsNeedToLoadImage() {
		return sp.getBoolean("IsNeedToLoadImage", false);
	}
	
	public static boolean getNeedToUpdate(){
		// The date is formatted with the default locale and time zone, so the day boundary follows
		// the device clock.
		String dateNow = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		final String LAST_DATE = "LAST_UPDATE";
		String last = sp.getString(LAST_DATE, "");;
		// Today's date is stored on every call, so only the first call of each calendar day
		// returns true. The first call ever also returns true, because the empty default never
		// equals a formatted date.
		sp.edit().putString(LAST_DATE, dateNow).commit();		
		return !dateNow.equals(last);
	}

	private static final String IS_CALL_MADE = "IsCallMade";
	public static boolean getIsCallMade() {
		// Reads true when never set.
		return sp.getBoolean(IS_CALL_MADE, true);
	}
	public static void setIsCallMade(boolean isIsCallMade) {
		sp.edit().putBoolean(IS_CALL_MADE, isIsCallMade).commit();
	}
	
	private static final String IS_INCOMING_CALL = "IS_INCOMING_CALL";
	public static boolean getIsIncomingCall() {
		return sp.getBoolean(IS_INCOMING_CALL, false);
	}
	public static void setIsIncomingCall(boolean isIsIncomingCall) {
		sp.edit().putBoolean(IS_INCOMING_CALL, isIsIncomingCall).commit();
	}
	
	private static final String DND = "dnd";
	public static int getDnd() {
		return sp.getInt(DND, 0);
	}
	public static void setDnd(int dnd) {
		sp.edit().putInt(DND, dnd).commit();
	}
	
	
	private static final String INTENT_DATA = "INTENT_DATA";
	private static final String INTENT_DATA_TIME = "INTENT_DATA_TIME";
	/**
	 * Stores the Intent as a URI string, together with a save time that retrieveCallIntent uses to
	 * expire it. A null Intent leaves the stored URI null, because calling toUri on null throws
	 * and the catch writes null; the save time then keeps its old value.
	 */
	public static void saveCallIntent(Intent intent) {
		if(intent == null){
			sp.edit().putString(INTENT_DATA, null).commit();
		}
		try {
			final String intentUri = intent.toUri(0);
			sp.edit().putString(INTENT_DATA, intentUri).commit();
			sp.edit().putLong(INTENT_DATA_TIME, System.currentTimeMillis()).commit();
		} catch (Exception e) {
			sp.edit().putString(INTENT_DATA, null).commit();
		}
	}
	public static Intent retrieveCallIntent() {
		// A time of 0 means no save time was ever stored. The age check is then skipped, and any
		// stored URI is still returned.
		final long time = sp.getLong(INTENT_DATA_TIME, 0);
		final long timeDiff = System.currentTimeMillis() - time;
		final long timelimit = 15*1000;
		// A saved call Intent stays valid for 15 seconds. If it was saved at t and is read at t +
		// 16000 ms, timeDiff is 16000, which is above the 15000 limit, so null is returned; read
		// at t + 10000 ms, it is parsed and returned.
		if(time != 0 && timeDiff > timelimit) return null;
		final String intentUri = sp.getString(INTENT_DATA, null);
		if(intentUri == null) return null;
		try {
			// A URI that cannot be parsed gives null after its stack trace is printed.
			return Intent.parseUri(intentUri, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static final String BUILDING_NAME = "BuildingName";
	public static String GetBuildingName(){
		return sp.getString(BUILDING_NAME, null);
	}
	
	public static void SetBuildingName(String buldingName){
		Editor editor = sp.edit();
        editor.putString(BUILDING_NAME, buldingName);
        editor.commit(); 
	}
	
	private static final String BUILDING_ADDRESS = "BuildingAddress";
	public static String GetBuildingAddress(){
		return sp.getString(BUILDING_ADDRESS, null);
	}
	
	public static void SetBuildingAddress(String address){
		Editor editor = sp.edit();
        editor.putString(BUILDING_ADDRESS, address);
        editor.commit(); 
	}
	
	public static Boolean isGusetsAllowed(){
		// Only a stored 1 means allowed. The default 0, and any other number, give false.
		int isAllowed = sp.getInt("isGusetsAllowed", 0);
		if(isAllowed == 1) return true;
		return false;
	}
	
	public static void setGusetsAllowed(int ALLOW_GUEST){
		Editor editor = sp.edit();
        editor.putInt("isGusetsAllowed", ALLOW_GUEST);
        editor.commit(); 
	}
	
	public static void setIgnoreAuthorizeDevice(boolean isIgnore){
		Editor editor = sp.edit();
        editor.putBoolean("ignoreAuthorizeDevice", isIgnore);
        editor.commit(); 
	}
	public static boolean isIgnoreAuthorizeDevice(){
		return true;
	}
	
}
