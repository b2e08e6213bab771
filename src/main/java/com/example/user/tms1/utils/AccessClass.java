/*
 * Saves login details, driver and task identifiers, location fields and several flag strings as
 * String values in Android SharedPreferences. It also holds an optional CPU wake lock. Each save
 * method writes one key with a synchronous commit, and the matching get method reads that key
 * back. When a key is absent, the getter returns an empty string for the account and password,
 * null for the driver type, and "0" for every other key. All keys live in the preferences file
 * "user" except ScanMore, which lives in "scan". The wake lock is kept in an instance field, so
 * acquireWakeLock and releaseWakeLock only pair up when called on the same object.
 */
package com.example.user.tms1.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;

import static android.content.Context.MODE_PRIVATE;

public class AccessClass {
    /**
     * Every read and write gets its preferences through this context, so it must be non-null
     * before any method runs; the wake-lock methods also use it to reach the power service.
     */
    Context context;
    public AccessClass(Context context) {
        this.context = context;
    }

    //记录用户账号
    public void saveUserAccount(String userAccount){
        // The preferences file is looked up again on each call rather than cached; Android hands
        // back one shared instance per file name within a process, so every method here sees the
        // others' writes.
        SharedPreferences userStateInfo = context.getSharedPreferences("user", MODE_PRIVATE);
        // commit() writes to disk synchronously on the calling thread and returns a success flag,
        // which this method does not check or pass back.
        userStateInfo.edit().putString("Account", userAccount).commit();
    }
    //获取用户账号
    public String getUserAccount(){
        SharedPreferences s = context.getSharedPreferences("user", MODE_PRIVATE);
        // Passing null as the default lets the method detect a missing key; a never-saved account
        // then reads as an empty string, unlike most getters below, which fall back to "0".
        String getName = s.getString("Account", null);
        if (getName == null){
            getName = "";
        }
        return getName;
    }
    //记录用户密码
    public void savePass(String userPass){
        SharedPreferences userStateInfo = context.getSharedPreferences("user", MODE_PRIVATE);
        userStateInfo.edit().putString("pass", userPass).commit();
    }
    //获取用户密码
    public String getPass(){
        SharedPreferences s = context.getSharedPreferences("user", MODE_PRIVATE);
        // Same empty-string fallback as the account; the string is stored and returned exactly as
        // given, under key "pass".
        String getName = s.getString("pass", null);
        if (getName == null){
            getName = "";
        }
        return getName;
    }


    //记录是否记住密码
    public void saveUserRember(String userRember){
        SharedPreferences userStateInfo = context.getSharedPreferences("user", MODE_PRIVATE);
        userStateInfo.edit().putString("rember", userRember).commit();
    }
    //获取是否记住密码
    public String getUserRember(){
        SharedPreferences s = context.getSharedPreferences("user", MODE_PRIVATE);
        // The remember flag is a string, not a boolean; an unsaved flag reads as "0", so callers
        // cannot tell a stored "0" from a flag that was never saved.
        String getName = s.getString("rember", null);
        if (getName == null){
            getName = "0";
        }
        return getName;
    }
    //记录是否自动登录
    public void saveUserAutoLogin(String userAutoLogin){
        SharedPreferences userStateInfo = context.getSharedPreferences("user", MODE_PRIVATE);
        userStateInfo.edit().putString("autologin", userAutoLogin).commit();
    }
    //获取是否自动登录
    public String getUserAutoLogin(){
        SharedPreferences s = context.getSharedPreferences("user", MODE_PRIVATE);
        // Autologin uses the same "0" fallback, so with nothing saved it reads the same as a
        // stored "0".
        String getName = s.getString("autologin", null);
        if (getName == null){
            getName = "0";
        }
        return getName;
    }
    //记录用户是否重新登陆
    public void saveUserReLogin(String userReLogin){
        SharedPreferences userStateInfo = context.getSharedPreferences("user", MODE_PRIVATE);
        userStateInfo.edit().putString("Relogin", userReLogin).commit();
    }
    //获取用户是否重新登陆
    public String getUserReLogin(){
        SharedPreferences s = context.getSharedPreferences("user", MODE_PRIVATE);
        // The Relogin key follows the same rule: a missing value and a stored "0" both come back
        // as "0".
        String getName = s.getString("Relogin", null);
        if (getName == null){
            getName = "0";
        }
        return getName;
    }


    //记录司机id
    public void saveDriverId(String driverId){
        SharedPreferences userStateInfo = context.getSharedPreferences("user", MODE_PRIVATE);
        userStateInfo.edit().putString("driverId", driverId).commit();
    }
    //获取司机id
    public String getDriverId(){
        SharedPreferences s = context.getSharedPreferences("user", MODE_PRIVATE);
        // A missing driver id comes back as "0" rather than empty, so code that checks whether an
        // id is set must compare against "0".
        String getName = s.getString("driverId", null);
        if (getName == null){
            getName = "0";
        }
        return getName;
    }
    //记录司机类型
    public void saveDriverType(String driverType){
        SharedPreferences userStateInfo = context.getSharedPreferences("user", MODE_PRIVATE);
        userStateInfo.edit().putString("driverType", driverType).commit();
    }
    //获取司机类型
    public String getDriverType(){
        SharedPreferences s = context.getSharedPreferences("user", MODE_PRIVATE);
        // Unlike the other getters there is no fallback here; if saveDriverType was never called
        // this returns null, so callers must null-check the result.
        String getName = s.getString("driverType", null);
        return getName;
    }

    public void saveAddrs(String addrs) {
        SharedPreferences user = context.getSharedPreferences("user", MODE_PRIVATE);
        user.edit().putString("addrs", addrs).commit();
    }

    public String getAddrs(){
        SharedPreferences s = context.getSharedPreferences("user", MODE_PRIVATE);
        String getName = s.getString("addrs", null);
        if (getName == null){
            getName = "0";
        }
        return getName;
    }
    public void saveLongitude(String longitude) {
        SharedPreferences user = context.getSharedPreferences("user", MODE_PRIVATE);
        user.edit().putString("longitude", longitude).commit();
    }

    public String getLongitude(){
        SharedPreferences s = context.getSharedPreferences("user", MODE_PRIVATE);
        // Coordinates are stored as text; with nothing saved, the "0" fallback parses to 0.0, the
        // same as a real zero coordinate.
        String getName = s.getString("longitude", null);
        if (getName == null){
            getName = "0";
        }
        return getName;
    }
    public void saveLatitude(String latitude) {
        SharedPreferences user = context.getSharedPreferences("user", MODE_PRIVATE);
        user.edit().putString("latitude", latitude).commit();
    }

    public String getLatitude(){
        SharedPreferences s = context.getSharedPreferences("user", MODE_PRIVATE);
        String getName = s.getString("latitude", null);
        if (getName == null){
            getName = "0";
        }
        return getName;
    }
    public void saveprovince(String province) {
        SharedPreferences user = context.getSharedPreferences("user", MODE_PRIVATE);
        user.edit().putString("province", province).commit();
    }

    public String getprovince(){
        SharedPreferences s = context.getSharedPreferences("user", MODE_PRIVATE);
        String getName = s.getString("province", null);
        if (getName == null){
            getName = "0";
        }
        return getName;
    }
    public void savecity(String city) {
        SharedPreferences user = context.getSharedPreferences("user", MODE_PRIVATE);
        user.edit().putString("city", city).commit();
    }

    public String getcity(){
        SharedPreferences s = context.getSharedPreferences("user", MODE_PRIVATE);
        String getName = s.getString("city", null);
        if (getName == null){
            getName = "0";
        }
        return getName;
    }
    public void savedistrict(String district) {
        SharedPreferences user = context.getSharedPreferences("user", MODE_PRIVATE);
        user.edit().putString("district", district).commit();
    }

    public String getdistrict(){
        SharedPreferences s = context.getSharedPreferences("user", MODE_PRIVATE);
        String getName = s.getString("district", null);
        if (getName == null){
            getName = "0";
        }
        return getName;
    }
    public void savedPeriod(String period) {
        SharedPreferences user = context.getSharedPreferences("user", MODE_PRIVATE);
        user.edit().putString("period", period).commit();
    }

    public String getPeriod(){
        SharedPreferences s = context.getSharedPreferences("user", MODE_PRIVATE);
        String getName = s.getString("period", null);
        if (getName == null){
            getName = "0";
        }
        return getName;
    }
    public void savedTaskNo(String taskNo) {
        SharedPreferences user = context.getSharedPreferences("user", MODE_PRIVATE);
        // Preference keys are case-sensitive, so each save and get pair, such as "TaskNo" here and
        // "DisPatchNo" below, must spell its key identically.
        user.edit().putString("TaskNo", taskNo).commit();
    }

    public String getTaskNo(){
        SharedPreferences s = context.getSharedPreferences("user", MODE_PRIVATE);
        String getName = s.getString("TaskNo", null);
        if (getName == null){
            getName = "0";
        }
        return getName;
    }
    public void saveDispatchNo(String dispatchNo) {
        SharedPreferences user = context.getSharedPreferences("user", MODE_PRIVATE);
        user.edit().putString("DisPatchNo", dispatchNo).commit();
    }

    public String getDispatchNo() {
        SharedPreferences s = context.getSharedPreferences("user", MODE_PRIVATE);
        String getName = s.getString("DisPatchNo", null);
        if (getName == null) {
            getName = "0";
        }
        return getName;
    }

    public void savedUserName(String userName) {
        SharedPreferences user = context.getSharedPreferences("user", MODE_PRIVATE);
        // The display name is kept under "name", separate from the login account under "Account",
        // and it defaults to "0" rather than "".
        user.edit().putString("name", userName).commit();
    }

    public String getUserName() {
        SharedPreferences s = context.getSharedPreferences("user", MODE_PRIVATE);
        String getName = s.getString("name", null);
        if (getName == null) {
            getName = "0";
        }
        return getName;
    }

    public void saveLocationOpen(String locationOpen) {
        SharedPreferences user = context.getSharedPreferences("user", MODE_PRIVATE);
        user.edit().putString("LocationOpen", locationOpen).commit();
    }

    public String getLocationOpen() {
        SharedPreferences s = context.getSharedPreferences("user", MODE_PRIVATE);
        String getName = s.getString("LocationOpen", null);
        if (getName == null) {
            getName = "0";
        }
        return getName;
    }

    public void saveGuid(String guid) {
        SharedPreferences user = context.getSharedPreferences("user", MODE_PRIVATE);
        user.edit().putString("guid", guid).commit();
    }

    public String getGuid() {
        SharedPreferences s = context.getSharedPreferences("user", MODE_PRIVATE);
        String getName = s.getString("guid", null);
        if (getName == null) {
            getName = "0";
        }
        return getName;
    }

    public void savedRegistrationID(String registrationID){
        SharedPreferences user = context.getSharedPreferences("user", MODE_PRIVATE);
        user.edit().putString("RegistrationID", registrationID).commit();
    }
    public String getRegistrationID() {
        SharedPreferences s = context.getSharedPreferences("user", MODE_PRIVATE);
        String identifier = s.getString("RegistrationID", null);
        if (identifier == null) {
            identifier = "0";
        }
        return identifier;
    }
    public void savedUpdateUrl(String updateUrl){
        SharedPreferences user = context.getSharedPreferences("user", MODE_PRIVATE);
        user.edit().putString("UpdateUrl", updateUrl).commit();
    }
    public String getUpdateUrl() {
        SharedPreferences s = context.getSharedPreferences("user", MODE_PRIVATE);
        String identifier = s.getString("UpdateUrl", null);
        if (identifier == null) {
            identifier = "0";
        }
        return identifier;
    }

    public void saveScanMore(String state) {
        // ScanMore is the only key stored in the "scan" file, so getScanMore must open "scan" too,
        // and reading or clearing the "user" file does not affect it.
        SharedPreferences user = context.getSharedPreferences("scan", MODE_PRIVATE);
        user.edit().putString("ScanMore", state).commit();
    }

    public String getScanMore() {
        SharedPreferences s = context.getSharedPreferences("scan", MODE_PRIVATE);
        String getName = s.getString("ScanMore", null);
        if (getName == null) {
            getName = "0";
        }
        return getName;
    }

    public void savedCarName(String carName) {
        SharedPreferences user = context.getSharedPreferences("user", MODE_PRIVATE);
        user.edit().putString("carName", carName).commit();
    }

    public String getCarName() {
        SharedPreferences s = context.getSharedPreferences("user", MODE_PRIVATE);
        String getName = s.getString("carName", null);
        if (getName == null) {
            getName = "0";
        }
        return getName;
    }
    public void saveLatestAddress(String latestAddress) {
        SharedPreferences user = context.getSharedPreferences("user", MODE_PRIVATE);
        user.edit().putString("latestAddress", latestAddress).commit();
    }

    public String getLatestAddress() {
        SharedPreferences s = context.getSharedPreferences("user", MODE_PRIVATE);
        String getName = s.getString("latestAddress", null);
        if (getName == null) {
            getName = "0";
        }
        return getName;
    }

    public void saveTaskOpen(String taskOpen) {
        SharedPreferences user = context.getSharedPreferences("user", MODE_PRIVATE);
        user.edit().putString("taskopen", taskOpen).commit();
    }

    public String getTaskOpen() {
        SharedPreferences s = context.getSharedPreferences("user", MODE_PRIVATE);
        String getName = s.getString("taskopen", null);
        if (getName == null) {
            getName = "0";
        }
        return getName;
    }
    public void saveTaskClose(String taskClose) {
        SharedPreferences user = context.getSharedPreferences("user", MODE_PRIVATE);
        user.edit().putString("taskclose", taskClose).commit();
    }

    public String getTaskClose() {
        SharedPreferences s = context.getSharedPreferences("user", MODE_PRIVATE);
        String getName = s.getString("taskclose", null);
        if (getName == null) {
            getName = "0";
        }
        return getName;
    }
    /**
     * Null means no lock is held; because the field is per instance, a lock taken through one
     * AccessClass object can only be released through that same object.
     */
    private PowerManager.WakeLock mWakeLock = null;
    /* 保持CPU运行 */
    public void acquireWakeLock() {
        // The null check turns repeated calls into no-ops while a lock is held, so the lock is
        // taken at most once and a single releaseWakeLock call is enough.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen may turn off, and the
            // canonical class name serves as the lock's tag; acquiring it needs the WAKE_LOCK
            // permission.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,this.getClass().getCanonicalName());
            if (mWakeLock != null) {
                // acquire() without a timeout holds the lock until release is called, so every
                // acquireWakeLock needs a matching releaseWakeLock or the CPU stays awake.
                mWakeLock.acquire();
            }
        }
    }

    public void releaseWakeLock() {
        // With no lock held this does nothing; resetting the field to null afterwards lets a later
        // acquireWakeLock create and take a fresh lock.
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }
 }
