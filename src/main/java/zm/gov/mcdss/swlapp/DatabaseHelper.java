/*
 * Keeps the app's local SQLite records: self registrations, SCT households and rosters, selected
 * beneficiaries, CWAC quotas, community validation, payment eligibility, CBVs, classes with
 * attendance, and savings groups with their members and activities. Each table is a name plus an
 * array of column definitions; onCreate builds every table from these arrays with one UNIQUE
 * constraint each. Public methods pass their arguments to private helpers: values pairs them with
 * the array's column names, args turns filter values into strings, and insert, update, delete and
 * count run them. The same column array drives both a table's add and its full-row update, so
 * reordering one array changes both.
 */
package zm.gov.mcdss.swlapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's local database. Each table's columns are listed below in the order of its add...
 * method's parameters, so a "SELECT *" cursor reads them by those positions. An add... inserts
 * nothing where a row with the same key is there already, and then returns false or -1.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * The helper opens or creates this file on the first getReadableDatabase or
     * getWritableDatabase call, and runs onCreate only when the file is new.
     */
    private static final String DATABASE_NAME = "swl.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_SELF_REG = "selfreg";
    private static final String[] SELF_REG_COLUMNS = {"cwac_key TEXT", "unique_household_id TEXT",
            "household_name TEXT", "hhid TEXT", "member_no INTEGER", "gender INTEGER", "first_name TEXT",
            "last_name TEXT", "date_of_birth TEXT", "age INTEGER", "has_nrc INTEGER", "nrc INTEGER",
            "has_phone INTEGER", "phone INTEGER", "marital_status INTEGER", "number_of_kids INTEGER",
            "fit_for_work INTEGER", "work_status INTEGER", "remarks TEXT", "device_id TEXT",
            "sync_code INTEGER", "registration_date TEXT", "registration_place TEXT",
            "duration_stay INTEGER", "eligible INTEGER", "phase INTEGER", "district_id TEXT",
            "on_sct INTEGER", "address TEXT", "beneficiary_uuid TEXT"};

    private static final String TABLE_SCT_RAW = "sctraw";
    private static final String[] SCT_RAW_COLUMNS = {"province_id TEXT", "province_name TEXT",
            "district_id TEXT", "district_name TEXT", "ward_id TEXT", "ward_name TEXT", "cwac_key TEXT",
            "cwac_name TEXT", "unique_household_id TEXT", "first_name TEXT", "last_name TEXT",
            "gender TEXT", "nrc TEXT", "dob TEXT", "age REAL", "household_size INTEGER",
            "house_head TEXT", "head_nrc TEXT", "head_first_name TEXT", "head_last_name TEXT",
            "deputy_nrc TEXT", "deputy_first_name TEXT", "deputy_last_name TEXT", "main_nrc TEXT",
            "eligible_per_hh INTEGER", "no_eligible_per_cwac INTEGER", "no_of_hh INTEGER",
            "household_name TEXT", "hhid TEXT", "rec_no INTEGER", "sync_code INTEGER",
            "self_registered INTEGER"};

    private static final String TABLE_SCT_ROSTER = "scthhroster";
    private static final String[] SCT_ROSTER_COLUMNS = {"rec_no INTEGER", "province_name TEXT",
            "district_name TEXT", "district_id TEXT", "ward_name TEXT", "cwac_name TEXT", "cwac_id TEXT",
            "cwac_key TEXT", "unique_household_id TEXT", "hhid TEXT", "household_name TEXT",
            "household_size INTEGER", "first_name TEXT", "last_name TEXT", "gender INTEGER",
            "birth_date TEXT", "nrc TEXT", "highest_grade INTEGER", "relation INTEGER", "age INTEGER",
            "hh_head INTEGER", "member_status INTEGER"};

    private static final String TABLE_SELECTED = "selectedbeneficiaries";
    private static final String[] SELECTED_COLUMNS = {"cwac_key TEXT", "cwac_quota INTEGER", "hhid TEXT",
            "full_name TEXT", "nrc INTEGER", "phone TEXT", "date_of_birth TEXT", "village TEXT",
            "phase INTEGER", "unique_household_id TEXT", "sync_code INTEGER", "device_id TEXT",
            "beneficiary_uuid TEXT"};

    private static final String TABLE_CWAC_QUOTA = "cwacquota";
    /**
     * The DEFAULT 0 fills validation_completed because addCWACQuota and updatCwacquota pass only
     * the first four columns.
     */
    private static final String[] CWAC_QUOTA_COLUMNS = {"district_id TEXT", "cwac_key TEXT",
            "phase INTEGER", "quota INTEGER", "validation_completed INTEGER DEFAULT 0"};

    private static final String TABLE_COMMUNITY_VALIDATION = "communityvalidation";
    private static final String[] COMMUNITY_VALIDATION_COLUMNS = {"cwac_key TEXT", "phase INTEGER",
            "unique_household_id TEXT", "device_id TEXT", "beneficiary_uuid TEXT"};

    private static final String TABLE_CWACS = "cwacs";
    private static final String[] CWACS_COLUMNS = {"cwac_id TEXT", "cwac_name TEXT", "district_id TEXT"};

    private static final String TABLE_ELIGIBLE_PAYMENT = "eligibleforpayment";
    private static final String[] ELIGIBLE_PAYMENT_COLUMNS = {"province_id TEXT", "province TEXT",
            "district_id TEXT", "district TEXT", "ward_id TEXT", "ward TEXT", "cwac_key TEXT",
            "cwac_name TEXT", "phase INTEGER", "hhid TEXT", "pwrid TEXT", "unique_household_id TEXT",
            "full_name TEXT", "nrc TEXT", "phone TEXT", "days_attended TEXT", "beneficiary_uuid TEXT"};

    private static final String TABLE_CBV = "cbv";
    private static final String[] CBV_COLUMNS = {"serial INTEGER", "uuid TEXT", "cwac_key TEXT",
            "cbv_id TEXT", "first_name TEXT", "last_name TEXT", "nrc TEXT", "phone TEXT", "gender INTEGER",
            "dob TEXT", "address TEXT", "next_of_kin TEXT", "next_of_kin_phone TEXT",
            "engagement_date TEXT", "sync_code INTEGER", "device_id TEXT", "active INTEGER", "status TEXT"};

    private static final String TABLE_CLASSES = "classes";
    private static final String[] CLASS_COLUMNS = {"cwac_key TEXT", "class_id TEXT", "name TEXT",
            "start_date TEXT", "end_date TEXT", "location TEXT", "cbv_id TEXT", "device_id TEXT",
            "sync_code INTEGER"};

    /** Class id, hhid, the 23 session marks, then CWAC key, device id, sync code, beneficiary uuid. */
    private static final String TABLE_ATTENDANCE = "attendancelog";
    /**
     * Two key columns, 23 session columns and 4 trailing columns make 29 entries, filled at class
     * load by the static block below.
     */
    private static final String[] ATTENDANCE_COLUMNS = new String[29];

    static {
        ATTENDANCE_COLUMNS[0] = "class_id TEXT";
        ATTENDANCE_COLUMNS[1] = "hhid TEXT";
        // The offset of one puts session1 at index 2 and session23 at index 24, directly before
        // cwac_key at index 25.
        for (int i = 1; i <= 23; i++) {
            ATTENDANCE_COLUMNS[i + 1] = "session" + i + " INTEGER";
        }
        ATTENDANCE_COLUMNS[25] = "cwac_key TEXT";
        ATTENDANCE_COLUMNS[26] = "device_id TEXT";
        ATTENDANCE_COLUMNS[27] = "sync_code INTEGER";
        ATTENDANCE_COLUMNS[28] = "beneficiary_uuid TEXT";
    }

    /** The name comes last, so that UpdateSavingsGroup, which has none, sets the columns before it. */
    private static final String TABLE_SAVINGS_GROUP = "savingsgroup";
    private static final String[] SAVINGS_GROUP_COLUMNS = {"sg_id INTEGER", "sg_uuid TEXT",
            "cwac_key TEXT", "date_of_formation TEXT", "cbv_uuid TEXT", "initial_membership INTEGER",
            "current_membership INTEGER", "model TEXT", "management_in_place TEXT",
            "constitution_in_place TEXT", "device_id TEXT", "sync_code INTEGER", "active INTEGER",
            "share_out_date TEXT", "name TEXT"};

    /** Follows the row id: status is 1 for active and 0 for inactive. */
    private static final String TABLE_SG_MEMBERS = "sgmembers";
    private static final String[] SG_MEMBER_COLUMNS = {"sg_uuid TEXT", "member_uuid TEXT",
            "cwac_key TEXT", "status INTEGER", "sync_code INTEGER", "comment TEXT"};

    private static final String TABLE_SG_ACTIVITIES = "sgactivities";
    private static final String[] SG_ACTIVITY_COLUMNS = {"activity_uuid TEXT", "sg_uuid TEXT",
            "activity_date TEXT", "week_number INTEGER", "activity_month TEXT", "activity_type TEXT",
            "members_present INTEGER", "session_number INTEGER", "total_amount_saved REAL",
            "how_many_saved INTEGER", "total_loan_taken REAL", "how_many_took_loans INTEGER",
            "total_loan_repaid REAL", "how_many_repaid INTEGER", "device_id TEXT", "sync_code INTEGER",
            "cwac_key TEXT", "social_fund_saved REAL", "social_fund_taken REAL",
            "education_fund_saved REAL", "education_fund_taken REAL"};

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each UNIQUE clause is what insert's conflict mode relies on: a second row with the same
        // key is dropped instead of stored.
        db.execSQL(create(TABLE_SELF_REG, SELF_REG_COLUMNS, "UNIQUE(beneficiary_uuid)"));
        db.execSQL(create(TABLE_SCT_RAW, SCT_RAW_COLUMNS, "UNIQUE(unique_household_id)"));
        db.execSQL(create(TABLE_SCT_ROSTER, SCT_ROSTER_COLUMNS, "UNIQUE(rec_no)"));
        db.execSQL(create(TABLE_SELECTED, SELECTED_COLUMNS, "UNIQUE(beneficiary_uuid)"));
        db.execSQL(create(TABLE_CWAC_QUOTA, CWAC_QUOTA_COLUMNS, "UNIQUE(cwac_key, phase)"));
        db.execSQL(create(TABLE_COMMUNITY_VALIDATION, COMMUNITY_VALIDATION_COLUMNS, "UNIQUE(beneficiary_uuid, phase)"));
        db.execSQL(create(TABLE_CWACS, CWACS_COLUMNS, "UNIQUE(cwac_id)"));
        db.execSQL(create(TABLE_ELIGIBLE_PAYMENT, ELIGIBLE_PAYMENT_COLUMNS, "UNIQUE(beneficiary_uuid)"));
        db.execSQL(create(TABLE_CBV, CBV_COLUMNS, "UNIQUE(uuid)"));
        db.execSQL(create(TABLE_CLASSES, CLASS_COLUMNS, "UNIQUE(class_id)"));
        db.execSQL(create(TABLE_ATTENDANCE, ATTENDANCE_COLUMNS, "UNIQUE(class_id, beneficiary_uuid)"));
        db.execSQL(create(TABLE_SAVINGS_GROUP, SAVINGS_GROUP_COLUMNS, "UNIQUE(sg_uuid)"));
        // Built by hand because create has no place for a leading column; the autoincrement id
        // makes every SELECT * column here one position later than SG_MEMBER_COLUMNS.
        db.execSQL("CREATE TABLE " + TABLE_SG_MEMBERS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TextUtils.join(", ", SG_MEMBER_COLUMNS) + ", UNIQUE(sg_uuid, member_uuid))");
        db.execSQL(create(TABLE_SG_ACTIVITIES, SG_ACTIVITY_COLUMNS, "UNIQUE(activity_uuid)"));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Self registration

    public long addSelfReg(String cwacKey, String uniqueHouseholdId, String householdName, String hhid,
                           int memberNo, int gender, String firstName, String lastName, String dateOfBirth,
                           int age, int hasNrc, int nrc, int hasPhone, int phone, int maritalStatus,
                           int numberOfKids, int fitForWork, int workStatus, String text, String deviceId,
                           int syncCode, Date registrationDate, String registrationPlace, int durationStay,
                           int eligible, int phase, String districtId, int onSct, String address,
                           String beneficiaryUuid) {
        // Stored as text with zero-padded four-digit year, two-digit month and two-digit day;
        // Locale.US keeps the digits Western whatever the device language.
        String regDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(registrationDate);
        // The argument named text goes into the remarks column, since values matches by position,
        // not by name.
        return insert(TABLE_SELF_REG, values(SELF_REG_COLUMNS, cwacKey, uniqueHouseholdId, householdName,
                hhid, memberNo, gender, firstName, lastName, dateOfBirth, age, hasNrc, nrc, hasPhone, phone,
                maritalStatus, numberOfKids, fitForWork, workStatus, text, deviceId, syncCode, regDate,
                registrationPlace, durationStay, eligible, phase, districtId, onSct, address, beneficiaryUuid));
    }

    public Cursor getSelfRegistered(String cwacKey, String phase, String hhid, String uniqueHouseholdIdPattern,
                                    String firstName) {
        // All five filters must hold; only the household id is matched with LIKE, so the caller
        // adds any % wildcard, and the other four must match exactly. The caller closes the
        // cursor.
        return getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_SELF_REG + " WHERE cwac_key=? AND phase=?"
                        + " AND hhid=? AND unique_household_id LIKE ? AND first_name=?",
                new String[]{cwacKey, phase, hhid, uniqueHouseholdIdPattern, firstName});
    }

    public boolean updateSelfRegPhase(String uniqueHouseholdId, int phase) {
        // unique_household_id is not unique in this table, so every member row of that household
        // gets the new phase; true if at least one row changed.
        return update(TABLE_SELF_REG, values(new String[]{"phase"}, phase),
                "unique_household_id=?", uniqueHouseholdId) > 0;
    }

    public boolean updateSelfRegSyncCodeForReupload(String cwacKey, int phase) {
        // Sets sync_code to 0 on every row of the CWAC and phase; false when no row matches.
        return update(TABLE_SELF_REG, values(new String[]{"sync_code"}, 0),
                "cwac_key=? AND phase=?", cwacKey, phase) > 0;
    }

    public int deleteSelfReg(String cwacKey, int phase) {
        // Returns the number of rows deleted, 0 when none match.
        return delete(TABLE_SELF_REG, "cwac_key=? AND phase=?", cwacKey, phase);
    }

    public int deleteFromSelfReg(String cwacKey, int phase) {
        // Same as deleteSelfReg.
        return deleteSelfReg(cwacKey, phase);
    }

    public boolean updateEligiblebenCode(String uniqueHouseholdId) {
        // Marks every row of the household as eligible, unlike the method below, which marks one
        // person.
        return update(TABLE_SELF_REG, values(new String[]{"eligible"}, 1),
                "unique_household_id=?", uniqueHouseholdId) > 0;
    }

    public boolean updateEligiblebenCodeUsingUuid(String beneficiaryUuid) {
        // beneficiary_uuid is the table's unique key, so at most one row changes.
        return update(TABLE_SELF_REG, values(new String[]{"eligible"}, 1),
                "beneficiary_uuid=?", beneficiaryUuid) > 0;
    }

    public long CountEligibleBenInCWAC(String cwacKey, int phase) {
        // Counts the eligible=1 rows that the two methods above set.
        return count(TABLE_SELF_REG, "cwac_key=? AND phase=? AND eligible=1", cwacKey, phase);
    }

    // SCT households and their roster

    public boolean addSCTRaw(String provinceId, String provinceName, String districtId, String districtName,
                             String wardId, String wardName, String cwacKey, String cwacName,
                             String uniqueHouseholdId, String firstName, String lastName, String gender,
                             String nrc, String dob, double age, int householdSize, String houseHead,
                             String headNrc, String headFirstName, String headLastName, String deputyNrc,
                             String deputyFirstName, String deputyLastName, String mainNrc, int eligiblePerHh,
                             int noEligiblePerCwac, int noOfHh, String householdName, String hhid, int recNo,
                             int syncCode, int selfRegistered) {
        // Returns false when a row with this unique_household_id exists, since insert then yields
        // -1.
        return insert(TABLE_SCT_RAW, values(SCT_RAW_COLUMNS, provinceId, provinceName, districtId,
                districtName, wardId, wardName, cwacKey, cwacName, uniqueHouseholdId, firstName, lastName,
                gender, nrc, dob, age, householdSize, houseHead, headNrc, headFirstName, headLastName,
                deputyNrc, deputyFirstName, deputyLastName, mainNrc, eligiblePerHh, noEligiblePerCwac, noOfHh,
                householdName, hhid, recNo, syncCode, selfRegistered)) != -1;
    }

    public boolean deleteFromSCTRaw(String cwacKey) {
        // The result is true whatever number of rows was deleted, even zero.
        delete(TABLE_SCT_RAW, "cwac_key=?", cwacKey);
        return true;
    }

    public boolean updateSCTRAW(String uniqueHouseholdId) {
        // Flags the household's raw SCT row as self registered, for example after a matching self
        // registration.
        return update(TABLE_SCT_RAW, values(new String[]{"self_registered"}, 1),
                "unique_household_id=?", uniqueHouseholdId) > 0;
    }

    public boolean updateSCTRAWHHID(String hhid) {
        // Matches by hhid, which has no UNIQUE constraint here, so several rows can be flagged at
        // once.
        return update(TABLE_SCT_RAW, values(new String[]{"self_registered"}, 1), "hhid=?", hhid) > 0;
    }

    public boolean addscthhrosterInitial(int recNo, String provinceName, String districtName, String districtId,
                                         String wardName, String cwacName, String cwacId, String cwacKey,
                                         String uniqueHouseholdId, String hhid, String householdName,
                                         int householdSize, String firstName, String lastName, int gender,
                                         String birthDate, String nrc, int highestGrade, int relation, int age,
                                         int hhHead, int memberStatus) {
        // Keyed by rec_no: a repeated record number is ignored and gives false.
        return insert(TABLE_SCT_ROSTER, values(SCT_ROSTER_COLUMNS, recNo, provinceName, districtName,
                districtId, wardName, cwacName, cwacId, cwacKey, uniqueHouseholdId, hhid, householdName,
                householdSize, firstName, lastName, gender, birthDate, nrc, highestGrade, relation, age, hhHead,
                memberStatus)) != -1;
    }

    // Selected beneficiaries

    public long Addselectedbeneficiaries(String cwacKey, int cwacQuota, String hhid, String fullName, int nrc,
                                         String phone, String dateOfBirth, String village, int phase,
                                         String uniqueHouseholdId, int syncCode, String deviceId,
                                         String beneficiaryUuid) {
        // Returns the new row id, or -1 when the beneficiary_uuid is already selected.
        return insert(TABLE_SELECTED, values(SELECTED_COLUMNS, cwacKey, cwacQuota, hhid, fullName, nrc, phone,
                dateOfBirth, village, phase, uniqueHouseholdId, syncCode, deviceId, beneficiaryUuid));
    }

    public boolean delFrombSelectedbeneficiaries(String cwacKey) {
        // True even when no row had that CWAC key.
        delete(TABLE_SELECTED, "cwac_key=?", cwacKey);
        return true;
    }

    public int deleteSelected(int phase, String cwacKey) {
        // The argument order, phase then CWAC key, matches the order of the placeholders in the
        // filter.
        return delete(TABLE_SELECTED, "phase=? AND cwac_key=?", phase, cwacKey);
    }

    public String getBeneficiaryHhid(String beneficiaryUuid) {
        // beneficiary_uuid is unique in this table, so at most one row comes back.
        Cursor c = getReadableDatabase().rawQuery("SELECT hhid FROM " + TABLE_SELECTED
                + " WHERE beneficiary_uuid=?", new String[]{beneficiaryUuid});
        try {
            // Null when the uuid is not selected; the finally block closes the cursor even if
            // reading fails.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    // CWAC quotas

    public boolean addCWACQuota(String districtId, String cwacKey, int phase, int quota) {
        // Only four values are passed, so validation_completed takes its default 0; a second quota
        // for the same CWAC and phase is ignored and gives false.
        return insert(TABLE_CWAC_QUOTA, values(CWAC_QUOTA_COLUMNS, districtId, cwacKey, phase, quota)) != -1;
    }

    public boolean updatCwacquota(String districtId, String cwacKey, int quota, int phase) {
        // Values are passed in column order, phase before quota, though the parameters list quota
        // first; validation_completed is not among the four and keeps its value.
        return update(TABLE_CWAC_QUOTA, values(CWAC_QUOTA_COLUMNS, districtId, cwacKey, phase, quota),
                "cwac_key=? AND phase=?", cwacKey, phase) > 0;
    }

    public long CheckCWACQuota(String districtId, int phase, String cwacKey) {
        // Given UNIQUE(cwac_key, phase) the result is 0 or 1, so it tells whether a quota exists
        // for the pair.
        return count(TABLE_CWAC_QUOTA, "cwac_key=? AND phase=?", cwacKey, phase);
    }

    public long CountCWACwithQuota(String districtId, int phase) {
        // Counts the CWACs in the district that have a quota row for the phase.
        return count(TABLE_CWAC_QUOTA, "district_id=? AND phase=?", districtId, phase);
    }

    /** Columns 0 quota, 1 validation completed (0 or 1). */
    public Cursor getcwacQuota(String cwacKey, int phase) {
        // At most one row, per the unique key; the caller closes the cursor.
        return getReadableDatabase().rawQuery("SELECT quota, validation_completed FROM " + TABLE_CWAC_QUOTA
                + " WHERE cwac_key=? AND phase=?", args(cwacKey, phase));
    }

    public boolean unDoValidationCompletion(String cwacKey, int phase) {
        // Sets the completion flag back to 0 for the pair; false if no quota row exists.
        return update(TABLE_CWAC_QUOTA, values(new String[]{"validation_completed"}, 0),
                "cwac_key=? AND phase=?", cwacKey, phase) > 0;
    }

    public int deleteCwacquota(String cwacKey, int phase) {
        return delete(TABLE_CWAC_QUOTA, "cwac_key=? AND phase=?", cwacKey, phase);
    }

    // Community validation

    public boolean preInsertAddCommnunityValidation(String cwacKey, int phase, String uniqueHouseholdId,
                                                    String deviceId, String beneficiaryUuid) {
        // One row per beneficiary per phase: inserting the same pair again gives false.
        return insert(TABLE_COMMUNITY_VALIDATION, values(COMMUNITY_VALIDATION_COLUMNS, cwacKey, phase,
                uniqueHouseholdId, deviceId, beneficiaryUuid)) != -1;
    }

    public int deletFromCommunityValidation(String cwacKey, int phase) {
        return delete(TABLE_COMMUNITY_VALIDATION, "cwac_key=? AND phase=?", cwacKey, phase);
    }

    public int deleteCwacCommunityValidation(String cwacKey, int phase) {
        // Same as deletFromCommunityValidation.
        return deletFromCommunityValidation(cwacKey, phase);
    }

    public boolean dropComm() {
        SQLiteDatabase db = getWritableDatabase();
        // Dropping and recreating empties the table; the definition must be kept the same as the
        // one in onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMUNITY_VALIDATION);
        db.execSQL(create(TABLE_COMMUNITY_VALIDATION, COMMUNITY_VALIDATION_COLUMNS, "UNIQUE(beneficiary_uuid, phase)"));
        // Returns true on completion; a failing statement throws instead of returning false.
        return true;
    }

    public int deleteCwacs(String districtId) {
        // Removes all CWACs of the district and returns how many were removed.
        return delete(TABLE_CWACS, "district_id=?", districtId);
    }

    // Eligible for payment

    public long eligibeForPayment(String provinceId, String province, String districtId, String district,
                                  String wardId, String ward, String cwacKey, String cwacName, int phase,
                                  String hhid, String pwrid, String uniqueHouseholdId, String fullName,
                                  String nrc, String phone, String daysAttended, String beneficiaryUuid) {
        // Returns the row id, or -1 when the beneficiary is already listed.
        return insert(TABLE_ELIGIBLE_PAYMENT, values(ELIGIBLE_PAYMENT_COLUMNS, provinceId, province, districtId,
                district, wardId, ward, cwacKey, cwacName, phase, hhid, pwrid, uniqueHouseholdId, fullName, nrc,
                phone, daysAttended, beneficiaryUuid));
    }

    public long updateeligibeForPayment(String provinceId, String province, String districtId, String district,
                                        String wardId, String ward, String cwacKey, String cwacName, int phase,
                                        String hhid, String pwrid, String uniqueHouseholdId, String fullName,
                                        String nrc, String phone, String daysAttended, String beneficiaryUuid) {
        // Rewrites all 17 columns of the beneficiary's row and returns the number of rows changed,
        // 0 when the uuid is absent, rather than a boolean.
        return update(TABLE_ELIGIBLE_PAYMENT, values(ELIGIBLE_PAYMENT_COLUMNS, provinceId, province, districtId,
                district, wardId, ward, cwacKey, cwacName, phase, hhid, pwrid, uniqueHouseholdId, fullName, nrc,
                phone, daysAttended, beneficiaryUuid), "beneficiary_uuid=?", beneficiaryUuid);
    }

    public boolean resetPaymentEnrollment(String cwacKey) {
        // True regardless of how many rows were removed.
        delete(TABLE_ELIGIBLE_PAYMENT, "cwac_key=?", cwacKey);
        return true;
    }

    // CBVs

    public long addCBV(int serial, String uuid, String cwacKey, String cbvId, String firstName, String lastName,
                       String nrc, String phone, int gender, String dob, String address, String nextOfKin,
                       String nextOfKinPhone, String engagementDate, int syncCode, String deviceId, int active,
                       String status) {
        // Returns the row id, or -1 when a CBV with this uuid exists.
        return insert(TABLE_CBV, values(CBV_COLUMNS, serial, uuid, cwacKey, cbvId, firstName, lastName, nrc,
                phone, gender, dob, address, nextOfKin, nextOfKinPhone, engagementDate, syncCode, deviceId,
                active, status));
    }

    public boolean updateCBV(int serial, String uuid, String cwacKey, String cbvId, String firstName,
                             String lastName, String nrc, String phone, int gender, String dob, String address,
                             String nextOfKin, String nextOfKinPhone, String engagementDate, int syncCode,
                             String deviceId, int active, String status) {
        // Rewrites every column, uuid included, of the row matched by uuid; false when no row
        // matched.
        return update(TABLE_CBV, values(CBV_COLUMNS, serial, uuid, cwacKey, cbvId, firstName, lastName, nrc,
                phone, gender, dob, address, nextOfKin, nextOfKinPhone, engagementDate, syncCode, deviceId,
                active, status), "uuid=?", uuid) > 0;
    }

    public int RecountCBV(String cwacKey) {
        // The long count is narrowed to int.
        return (int) count(TABLE_CBV, "cwac_key=?", cwacKey);
    }

    public int deletFromCBV(String cwacKey) {
        return delete(TABLE_CBV, "cwac_key=?", cwacKey);
    }

    // Classes and attendance

    public long addClass(String cwacKey, String classId, String name, String startDate, String endDate,
                         String location, String cbvId, String deviceId, int syncCode) {
        // Returns the row id, or -1 for a repeated class_id.
        return insert(TABLE_CLASSES, values(CLASS_COLUMNS, cwacKey, classId, name, startDate, endDate,
                location, cbvId, deviceId, syncCode));
    }

    public boolean updateClass(String cwacKey, String classId, String name, String startDate, String endDate,
                               String location, String cbvId, String deviceId, int syncCode) {
        // Matched by class_id; all nine columns are written again.
        return update(TABLE_CLASSES, values(CLASS_COLUMNS, cwacKey, classId, name, startDate, endDate,
                location, cbvId, deviceId, syncCode), "class_id=?", classId) > 0;
    }

    public long addbentoclass(String classId, String hhid, int s1, int s2, int s3, int s4, int s5, int s6,
                              int s7, int s8, int s9, int s10, int s11, int s12, int s13, int s14, int s15,
                              int s16, int s17, int s18, int s19, int s20, int s21, int s22, int s23,
                              String cwacKey, String deviceId, int syncCode, String beneficiaryUuid) {
        // The 29 values line up with the 29 columns; per UNIQUE(class_id, beneficiary_uuid) a
        // beneficiary can be in many classes but only once in each.
        return insert(TABLE_ATTENDANCE, values(ATTENDANCE_COLUMNS, classId, hhid, s1, s2, s3, s4, s5, s6, s7,
                s8, s9, s10, s11, s12, s13, s14, s15, s16, s17, s18, s19, s20, s21, s22, s23, cwacKey,
                deviceId, syncCode, beneficiaryUuid));
    }

    public boolean updatAttlog(String classId, String hhid, int s1, int s2, int s3, int s4, int s5, int s6,
                               int s7, int s8, int s9, int s10, int s11, int s12, int s13, int s14, int s15,
                               int s16, int s17, int s18, int s19, int s20, int s21, int s22, int s23,
                               String cwacKey, String deviceId, int syncCode, String beneficiaryUuid) {
        // Rewrites all 29 columns of the row for that class and beneficiary, including the
        // sessions.
        return update(TABLE_ATTENDANCE, values(ATTENDANCE_COLUMNS, classId, hhid, s1, s2, s3, s4, s5, s6, s7,
                s8, s9, s10, s11, s12, s13, s14, s15, s16, s17, s18, s19, s20, s21, s22, s23, cwacKey,
                deviceId, syncCode, beneficiaryUuid), "class_id=? AND beneficiary_uuid=?",
                classId, beneficiaryUuid) > 0;
    }

    // Savings groups

    public boolean addSavingsGroup(int sgId, String sgUuid, String cwacKey, String dateOfFormation,
                                   String cbvUuid, int initialMembership, int currentMembership, String model,
                                   String managementInPlace, String constitutionInPlace, String deviceId,
                                   int syncCode, String name, int active, String shareOutDate) {
        // Values follow column order, not parameter order: active and shareOutDate come before
        // name, matching indexes 12, 13 and 14.
        return insert(TABLE_SAVINGS_GROUP, values(SAVINGS_GROUP_COLUMNS, sgId, sgUuid, cwacKey, dateOfFormation,
                cbvUuid, initialMembership, currentMembership, model, managementInPlace, constitutionInPlace,
                deviceId, syncCode, active, shareOutDate, name)) != -1;
    }

    public boolean UpdateSavingsGroup(int sgId, String sgUuid, String cwacKey, String dateOfFormation,
                                      String cbvUuid, int initialMembership, int currentMembership, String model,
                                      String managementInPlace, String constitutionInPlace, String deviceId,
                                      int syncCode, int active, String shareOutDate) {
        // The 14 values fill columns 0 to 13, sg_id through share_out_date, so name stays as it
        // was.
        return update(TABLE_SAVINGS_GROUP, values(SAVINGS_GROUP_COLUMNS, sgId, sgUuid, cwacKey, dateOfFormation,
                cbvUuid, initialMembership, currentMembership, model, managementInPlace, constitutionInPlace,
                deviceId, syncCode, active, shareOutDate), "sg_uuid=?", sgUuid) > 0;
    }

    public boolean addSGMember(String sgUuid, String memberUuid, String cwacKey, int status, int syncCode) {
        // The comment column is not given and stays null; the id comes from AUTOINCREMENT.
        return insert(TABLE_SG_MEMBERS, values(SG_MEMBER_COLUMNS, sgUuid, memberUuid, cwacKey, status,
                syncCode)) != -1;
    }

    public boolean updateSGMember(String sgUuid, String memberUuid, String cwacKey, int status, int syncCode) {
        // Writes the five first columns; comment is left untouched.
        return update(TABLE_SG_MEMBERS, values(SG_MEMBER_COLUMNS, sgUuid, memberUuid, cwacKey, status,
                syncCode), "sg_uuid=? AND member_uuid=?", sgUuid, memberUuid) > 0;
    }

    /** Columns 0 row id, 1 group uuid, 2 member uuid, 3 CWAC key, 4 status, 5 sync code, 6 comment. */
    public Cursor getSGMember(String memberUuid, String sgUuid) {
        // The caller closes the cursor; at most one row, per UNIQUE(sg_uuid, member_uuid).
        return getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_SG_MEMBERS
                + " WHERE member_uuid=? AND sg_uuid=?", new String[]{memberUuid, sgUuid});
    }

    public boolean updateSGMemberStatus(String sgUuid, String memberUuid, String comment, int status) {
        // The names array and the values must stay in the same order, status then comment.
        return update(TABLE_SG_MEMBERS, values(new String[]{"status", "comment"}, status, comment),
                "sg_uuid=? AND member_uuid=?", sgUuid, memberUuid) > 0;
    }

    /** One row per active member of the group. */
    public Cursor getCountSgMembersActive(String sgUuid) {
        // The cursor's getCount gives the number of members with status 1; the caller closes it.
        return getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_SG_MEMBERS
                + " WHERE sg_uuid=? AND status=1", new String[]{sgUuid});
    }

    public long addSGActivity(String activityUuid, String sgUuid, String activityDate, int weekNumber,
                              String activityMonth, String activityType, int membersPresent, int sessionNumber,
                              double totalAmountSaved, int howManySaved, double totalLoanTaken,
                              int howManyTookLoans, double totalLoanRepaid, int howManyRepaid, String deviceId,
                              int syncCode, String cwacKey, double socialFundSaved, double socialFundTaken,
                              double educationFundSaved, double educationFundTaken) {
        // Returns the row id, or -1 for a repeated activity_uuid.
        return insert(TABLE_SG_ACTIVITIES, values(SG_ACTIVITY_COLUMNS, activityUuid, sgUuid, activityDate,
                weekNumber, activityMonth, activityType, membersPresent, sessionNumber, totalAmountSaved,
                howManySaved, totalLoanTaken, howManyTookLoans, totalLoanRepaid, howManyRepaid, deviceId,
                syncCode, cwacKey, socialFundSaved, socialFundTaken, educationFundSaved, educationFundTaken));
    }

    /**
     * Column 0 the number of the group's meetings, then the sums of 1 amount saved, 2 loans taken,
     * 3 loans repaid, 4 education fund saved, 5 education fund taken, 6 social fund saved and
     * 7 social fund taken. No row for a group with no activity.
     */
    public Cursor getSgSummary(String sgUuid) {
        // With GROUP BY an unknown group returns no row; without it the query would return one row
        // with a count of 0 and null sums.
        return getReadableDatabase().rawQuery("SELECT COUNT(*), SUM(total_amount_saved), SUM(total_loan_taken),"
                + " SUM(total_loan_repaid), SUM(education_fund_saved), SUM(education_fund_taken),"
                + " SUM(social_fund_saved), SUM(social_fund_taken) FROM " + TABLE_SG_ACTIVITIES
                + " WHERE sg_uuid=? GROUP BY sg_uuid", new String[]{sgUuid});
    }

    // Helpers

    private static String create(String table, String[] columns, String constraint) {
        // For the CWAC table this yields "CREATE TABLE cwacs (cwac_id TEXT, cwac_name TEXT,
        // district_id TEXT, UNIQUE(cwac_id))".
        return "CREATE TABLE " + table + " (" + TextUtils.join(", ", columns) + ", " + constraint + ")";
    }

    /** Puts each value under the name of the column at its position. */
    private static ContentValues values(String[] columns, Object... vals) {
        ContentValues cv = new ContentValues();
        // The loop follows the value count: fewer values than columns leave the trailing columns
        // out, and more values than columns throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < vals.length; i++) {
            // The first word is the column name; "validation_completed INTEGER DEFAULT 0" gives
            // "validation_completed".
            String name = columns[i].split(" ")[0];
            Object v = vals[i];
            if (v == null) {
                cv.putNull(name);
            } else if (v instanceof Integer) {
                cv.put(name, (Integer) v);
            } else if (v instanceof Double) {
                cv.put(name, (Double) v);
            } else {
                cv.put(name, v.toString());
            }
        }
        return cv;
    }

    private static String[] args(Object... vals) {
        String[] out = new String[vals.length];
        for (int i = 0; i < vals.length; i++) {
            // A null value becomes the text "null", not SQL NULL; number strings still match
            // INTEGER columns, because SQLite applies numeric affinity when comparing them.
            out[i] = String.valueOf(vals[i]);
        }
        return out;
    }

    private long insert(String table, ContentValues cv) {
        // CONFLICT_IGNORE skips a row that breaks the UNIQUE constraint without throwing, which is
        // why the add methods check for -1.
        return getWritableDatabase().insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
    }

    private int update(String table, ContentValues cv, String where, Object... whereArgs) {
        // Returns the number of rows changed.
        return getWritableDatabase().update(table, cv, where, args(whereArgs));
    }

    private int delete(String table, String where, Object... whereArgs) {
        // Returns the number of rows deleted.
        return getWritableDatabase().delete(table, where, args(whereArgs));
    }

    private long count(String table, String where, Object... whereArgs) {
        // queryNumEntries runs a COUNT(*) with this filter and returns 0 when nothing matches.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), table, where, args(whereArgs));
    }
}
