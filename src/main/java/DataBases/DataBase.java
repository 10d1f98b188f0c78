/*
 * Declares public limits MAX_COMMITTE (5), MAX_TENANTS_IN_APPARTMENT (5) and
 * MAX_MONITOR_IN_APPARTMENT (3), plus private table and database names.
 */
package DataBases;

public class DataBase {

    public static final int MAX_COMMITTE = 5;
    public static final int MAX_TENANTS_IN_APPARTMENT = 5;
    public static final int MAX_MONITOR_IN_APPARTMENT = 3;

    private static final String AP_TABLE = "AP_TABLE";
    private static final String DEV_TABLE = "DEV_TABLE";
    private static final String AP_DB = "AP_DB";

}
