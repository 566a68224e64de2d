/*
 * Holds app-wide constants shared by the app's screens. These are integer ids for services,
 * departments, actions and lookup requests, and string codes for statuses, service names,
 * operators and payment types. It also has key names, digit patterns, permission arrays and two
 * helpers that build cache folder paths from a Context. Most members are compile-time constants. A
 * few static fields are mutable and shared by the whole process: showPostalAddress, DB_ENC_PWD,
 * OPERATOR_PAY_ACTIONS and the three permission arrays not marked final. OPERATOR_PAY_ACTIONS is
 * created empty by its field initializer and filled by the static block when the class loads.
 * Several ids in different groups share a number, so an int alone does not always identify one
 * constant.
 */
package com.galbevel.gotservices.constants;

import android.Manifest;
import android.content.Context;

import java.util.HashMap;

/**
 * Each static final int or String set from a literal is a compile-time constant, so javac copies
 * its value into every class that reads it; after changing a value, recompile all users or they
 * keep the old number or text.
 */
public class Constants {
    /**
     * The value is the four-letter text "null", not a null reference: OTHER_ERRORS.equals(x) is
     * true only when x holds that text, and false when x itself is null.
     */
    public static final String OTHER_ERRORS = "null";

    /**
     * These doubles carry no comparison of their own, so each caller's test decides whether 10.0
     * and 20000.0 themselves count as valid amounts; for example 9.99 falls below the range and
     * 20000.01 above it.
     */
    public static final double BILL_PAYMENT_MIN_AMOUNT = 10.0;

    public static final double BILL_PAYMENT_MAX_AMOUNT = 20000.0;


    /**
     * Four-digit status text, different in length from SUCCESS_STATUS and the three-digit ERROR_
     * codes, so it never equals any of them.
     */
    public static final String ERROR_STATUS = "1234";

    /**
     * Top-level service group ids from 1001 to 1011, declared out of numeric order, with 1010 held
     * by SERVICE_FEST_RTA_BILL in a later group. SERVICE_RECHARGES shares 1005 with
     * CHECK_LIVENESS, so an int equal to 1005 cannot tell the two apart, and a switch can list
     * only one of them as a case label.
     */
    public static final int SERVICE_MEESEVA_PAYMENT_SERVICES = 1001,
            SERVICE_MEESEVA_INFORMATIONAL_SERVICES = 1002,
            SERVICE_BILL_PAYMENTS = 1003,
            SERVICE_GHMC_TAX = 1004,
            SERVICE_RECHARGES = 1005,
            SERVICE_RTA_BILL = 1006,
            SERVICE_BOOKINGS = 1007,
            SERVICE_BANKING_SERVICES = 1008,
            SERVICE_DHARANI_GRIEVENCE = 1011,
            SERVICE_OTHERS = 1009;
    /**
     * Error codes are three-digit strings and must be compared with equals; parsing them as
     * numbers would drop the leading zeros, so "007" would become 7.
     */
    public static final String CHANNEL = "ANDROID",
            ERROR_ONE = "001",
            ERROR_TWO = "002",
            ERROR_THREE = "003",
            ERROR_SEVEN = "007",
            ERROR_EIGHT = "008",
            ERROR_NINE = "009";
    public static final String GROUPID = "default";
    /**
     * The signature size fixes a width-to-height ratio of 600 to 200, that is 3 to 1;
     * GHMC_TRADE_LICENCE_RENEWAL shares this declaration but is a separate value.
     */
    public static final int REQUIRED_SIGNATURE_HEIGHT = 200,
            GHMC_TRADE_LICENCE_RENEWAL = 345,
            REQUIRED_SIGNATURE_WIDTH = 600;
    /**
     * "000" differs from every ERROR_ code and from ERROR_STATUS, so one equals check against
     * SUCCESS_STATUS separates success from all of them.
     */
    public static final String
            SUCCESS_STATUS = "000";
    /**
     * This and ACTION_MEESEVA_GET_APPLICATION_NUMBER_NEW_BANGARAM below both equal 1, so a
     * comparison against either one also matches the other.
     */
    public static final int ACTION_MEESEVA_GET_APPLICATION_NUMBER = 1;
    public static final int ACTION_MEESEVA_GET_APPLICATION_NUMBER_NEW = 144,
            ACTION_MEESEVA_GET_APPLICATION_NUMBER_NEW_BANGARAM = 1,
            ACTION_MEESEVA_GET_APPLICATION_NUMBER_NEW_SSJ = 245;

    /**
     * Service name strings are matched as exact, case-sensitive text; SERVICE_MESEVA and
     * MEESEVA_ENDOWMENT_SERVICE_NAME_AUTHENTICATION hold the same text, so either matches the same
     * string.
     */
    public static final String SERVICE_MESEVA = "MESEVA";
    public static final String SERVICE_ESEVA = "ESEVA";

    public static final String SERVICE_RTA_FEST = "RTAFEST";
    public static final String SERVICE_RAZORPAY_GATEWAY = "razorpaygateway";

    public static final String SERVICE_DOST_AUTHENTICATION = "DOST";

    public static final String SERVICE_TASK = "TASK";
    public static final String SERVICE_LRDB = "LRDB";
    public static final String SERVICE_MARTCONNECT = "MARTCONNECT";
    public static final String SERVICE_TRSCL = "RAJ_SWAGRUHA";
    public static final String TENANT_ID = "got";
    /**
     * Within this block every value is distinct and they are not in numeric order. Some numbers
     * repeat constants outside it: ACTION_SCREEN_MEESEVA_LOCATOR and DEPT_MEESEVA_LOCATOR are both
     * 45, and ACTION_MEESEVA_IOC_RELATIONSHIPS and DEPT_RTA are both 55.
     */
    public static final int MEESEVA_INCOME_CIRTIFICATE = 16,
            MEESEVA_RESIDENCE_CERT_GEN = 17,
            MEESEVA_AGRICULTURE_INCOME_CERTIFICATE = 173,
            MEESEVA_CASTE_CERTIFICATE_BRAHMIN = 176,
            MEESEVA_CC_BY_AD_DY = 174,
            MEESEVA_ADANGAL_PAHANI = 18,
            MEESEVA_EBC_CERT = 19,
            MEESEVA_OBC_CERT = 20,
            MEESEVA_FAMILY_MEMBER_CERT = 21,
            MEESEVA_FMB_COPY = 22,
            MEESEVA_ENDOWMENT_SRI_SITA_RAMA_SWAMI_TEMPLE_SEVA = 23,
            MEESEVA_ENDOWMENT_SRI_RAJA_RAJESWARI_TEMPLE_SEVA = 24,
            MEESEVA_ENDOWMENT_SRI_LAXMI_NARSIHMA_TEMPLE_SEVA = 25,
            MEESEVA_ENDOWMENT_SRI_RAJA_RAJESWARI_TEMPLE_ROOM_BOOK = 26,
            MEESEVA_ENDOWMENT_SRI_LAXMI_NARSIHMA_TEMPLE_ROOM_BOOK = 27,
            MEESEVA_ROR_1B = 28,
            MEESEVA_NOC_FOR_STORING_PETROLIUM_PRODUCTS = 29,
            MEESEVA_ISSUE_OCCUPENCY_RIGHT_INAM_LANDS_CERT = 30,
            MEESEVA_COMMUNITY_N_DOB_CERT = 36,
            MEESEVA_MUTATION_AND_E_PATTADAR_PASSBOOK = 35,
            MEESEVA_ENCUMBRANCE_CERTIFICATE = 38,
            MEESEVA_CERTIFIED_COPY_OF_REGISTRATION_DOCUMENT = 39,
            MEESEVA_POLICE_STATION_LOCATOR = 131,
            MEESEVA_LATE_REGISTRATION_BIRTH = 181,
            MEESEVA_LATE_REGISTRATION_DEATH = 182,
            MEESEVA_POLICE_STATION_JURISDICTION = 132,
            MEESEVA_ENDOWMENT_TEMPLE_AUTHENTICATION = 137,
            MEESEVA_GHMC_SERVICE_BIRTH_CERTIFICATE_CORRECTIONS = 66,
            MEESEVA_GHMC_SERVICE_DEATH_CERTIFICATE_CORRECTIONS = 67,
            MEESEVA_GHMC_SERVICE_BIRTH_CERTIFICATE = 68,
            MEESEVA_GHMC_SERVICE_LATE_BIRTH_CERTIFICATE = 6008,
            MEESEVA_GHMC_SERVICE_LATE_DEATH_CERTIFICATE = 6009,
            MEESEVA_GHMC_SERVICE_DEATH_CERTIFICATE = 69,
            MEESEVA_NON_AVAILABILITY_CDMA_SERVICE_BIRTH_CERTIFICATE = 70,
            MEESEVA_NON_AVAILABILITY_GHMC_SERVICE_BIRTH_CERTIFICATE = 64,
            MEESEVA_GHMC_SERVICE_NON_AVAILABILITY_DEATH = 65,
            MEESEVA_GHMC_SERVICE_NON_AVAILABILITY_DEATH_GHMC = 359,
            MEESEVA_GHMC_SERVICE_NON_AVAILABILITY_DEATH_CDMA = 360,
            MEESEVA_SERVICE_CHILD_NAME_INCLUSION_CDMA = 353,
            MEESEVA_SERVICE_CHILD_NAME_INCLUSION_GHMC_HYD = 352,
            MEESEVA_CATEGOTY_LOAD_CHANGE_APPLICATION = 188,
            MEESEVA_REPAYMENT = 190,
            MEESEVA_NAME_CHANGE = 189,
            MEESEVA_NPDCL = 187,
            LAND_FL_PETITION = 177,
            LAND_FL_PETITION_SERVICE = 196,
            LAND_FL_PETITION_DASHBOARD = 197,
            MEESEVA_OTHERS_TASK = 88,
            MEESEVA_ENDOWMENT_SRI_BADRAKHALI_TEMPLE_SEVA = 175,
            MEESEVA_ENDOWMENT_SRI_HANUMAN_KONDAGATTU_TEMPLE_SEVA = 179,
            MEESEVA_ENDOWMENT_SRI_MALLIKARJUNA_SWAMY_TEMPLE_SEVA = 183,
            MEESEVA_ENDOWMENT_SRI_PEDDHAMMA_HYD_TEMPLE_SEVA = 178,
            MEESEVA_ENDOWMENT_SRI_LAXMI_NARASIMHA_DHARMAPURI_TEMPLE_SEVA = 180,
            MEESEVA_ENDOWMENT_SRI_RAJA_RAJESWARI_TEMPLE_SHIVARATRI_PRASADAM = 4131,
            MEESEVA_ENDOWMENT_SHIVARATRI_PRASADAM_SEVA = 3310,
            MEESEVA_RATION_SHOP_LOCATOR = 98,
            MEESEVA_ENDOWMENT_SRI_SITA_RAMA_SWAMI_TEMPLE_DONATIONS = 323,
            MEESEVA_ENDOWMENT_SRI_RAJA_RAJESWARI_TEMPLE_DONATION = 130,
            MEESEVA_YELLAMMA_ANNUAL_SEVA = 374,
            MEESEVA_BONALU_OFFERING_SERVICE = 372,
            MEESEVA_ENDOWMENT_SRI_SITA_RAMA_SWAMI_TEMPLE_ROOM = 151,
            MEESEVA_ENDOWMENT_SRI_SITA_RAMA_SWAMI_TEMPLE_RAMULAVARI_TALAMBRALU = 308,
            MEESEVA_ENDOWMENT_ONLINE_SEVA = 310,
            MEESEVA_POLICE_NOC_CERT = 309,
            ACTION_SCREEN_MEESEVA_LOCATOR = 45,
            ACTION_SCREEN_TSRTC_BU_ROUTES = 46,
            ACTION_MEESEVA_IOC_RELATIONSHIPS = 55,
            ACTION_MEESEVA_MUNCIPAL_CDMA_BIRTH_CERTIFICATE = 62,
            ACTION_MEESEVA_MUNCIPAL_LATE_CDMA_BIRTH_CERTIFICATE = 6003,
            ACTION_MEESEVA_MUNCIPAL_CDMA_LATE_BIRTH_CERTIFICATE = 6002,
            ACTION_MEESEVA_MUNCIPAL_CDMA_DEATH_CERTIFICATE = 63,
            MEESEVA_ENDOWMENT_SRI_LAXMI_NARSIHMA_YADAGIRIGUTTA_TEMPLE_DONATION = 358;
    /**
     * MEESEVA_BONALU_OFFERING_SERVICE_PRASADAM is a String while MEESEVA_BONALU_OFFERING_SERVICE
     * is an int, so the two are never compared with each other directly.
     */
    public static final String MEESEVA_CDMA_DEATH_NA = "CDMA_DEATH_NA",
            MEESEVA_CDMA_BIRTH_NA = "CDMA_BIRTH_NA",
            MEESEVA_BONALU_OFFERING_SERVICE_PRASADAM = "BONALU_OFFERING_SEVA";

    public static final String TRSCL_SUBSERVICE = "TRSCL";

    /**
     * Each value is matched as exact text, so case and underscores matter. The suffix separates
     * kinds that share a prefix, as "SRR_SEVA", "SRR_ROOM" and "SRR_SHIVARATRI_PRASADAM" do.
     */
    public static final String MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_MALLIKARJUNA_SWAMY_TEMPLE_SEVA = "SMK_SEVA",
            MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_SITA_RAMA_SWAMI_TEMPLE_RAMULAVARI_TALAMBRALU = "SSR_TALAMBRALU_SEVA",
            MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_RAJA_RAJESWARI_TEMPLE_ROOM_BOOK = "SRR_ROOM",
            MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_LAXMI_NARSIHMA_TEMPLE_ROOM_BOOK = "SLNS_ROOM",
            MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_PEDDHAMMA_HYD_TEMPLE_SEVA = "SPD_SEVA",
            MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_RAJA_RAJESWARI_TEMPLE_SEVA = "SRR_SEVA",
            MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_LAXMI_NARASIMHA_DHARMAPURI_TEMPLE_SEVA = "SLND_SEVA",
            MEESEVA_ENDOWMENT_SHIVARATRI_PRASADAM_SEVA_NAME = "SRS_KEESARA_SHIVARATRI_PRASADAM",
            MEESEVA_ENDOWMENT_SERVICE_NAME_KALESHWARA_TEMPLE_SHIVARATRI_PRASADAM = "SKT_SHIVARATRI_PRASADAM",
            MEESEVA_ENDOWMENT_SERVICE_NAME_ONLINE_SEVA = "ONLINE_POOJA",
            MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_RAJA_RAJESWARI_TEMPLE_SHIVARATRI_PRASADAM = "SRR_SHIVARATRI_PRASADAM",
            MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_SITA_RAMA_SWAMI_TEMPLE_DONATION = "SSR_DONATION",
            MEESEVA_ENDOWMENT_SERVICE_NAME_AUTHENTICATION = "MESEVA",
            MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_RAJA_RAJESWARI_TEMPLE_DONATION = "SRRV_DONATION",
            MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_SARASWATHI_TEMPLE_ROOM = "SGS_ROOM",
            MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_SARASWATHI_TEMPLE_DONATION = "SGS_DONATION",
            MEESEVA_ENDOWMENT_SERVICE_NAME_TEMPLE_DONATION = "TEMPLE_DONATION",
            MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_SITA_RAMA_SWAMI_TEMPLE_SEVA = "SSRSVD_SEVA",
            MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_SARASWATHI_TEMPLE_SEVA = "SGS_SEVA",
            MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_SITA_RAMA_SWAMI_TEMPLE_ROOM = "SSRSVD_ROOM",
            MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_HANUMAN_KONDAGATTU_TEMPLE_SEVA = "SKA_SEVA";

    /**
     * GANESH_TEMPLE_DONATION holds the text "GAN_DONATION", while GANESHTEMPLE_DONATION further
     * down is the int 375; the names are close but the types and values differ.
     */
    public static final String SERVICE_NAME_SRI_BHADRAKHALI_TEMPLE_SEVA = "SBK_SEVA",
            SERVICE_NAME_SRI_GANESH_TEMPLE_SEVA = "GANESH_SEVA",
            SERVICE_NAME_SRI_KARMANGHAT_HANUMAN_TEMPLE_DONATION = "SKH_DONATION",
            SERVICE_NAME_SRI_KARMANGHAT_HANUMAN_TEMPLE_SEVA = "SKH_SEVA",
            SERVICE_NAME_SRI_LAXMI_NARSIHMA_SEVA = "SLNS_SEVA",
            SERVICE_NAME_SRI_POCCHAMMA_TEMPLE_DONATION = "SYP_DONATION",
            SERVICE_NAME_SRI_POCCHAMMA_TEMPLE_SEVA = "SYP_SEVA",
            SERVICE_NAME_SRI_UJJAINI_TEMPLE_DONATION = "SUM_DONATION",
            SERVICE_NAME_SRI_UJJAINI_TEMPLE_SEVA = "SUM_SEVA",
            SERVICE_NAME_SRI_YELLAMMA_ANNUAL_SEVA = "YELLAMMA_ANNUAL_SEVA",
            GANESH_TEMPLE_DONATION = "GAN_DONATION";

    /**
     * MEESEVA_OTHERS_TASK_SUB_CATEGORY is 2001, far outside the 80 to 97 range of its neighbours,
     * so a range check over this block would miss it.
     */
    public static final int MEESEVA_OTHERS_TWALLET = 80,
            MEESEVA_OTHERS_GHMC = 81,
            MEESEVA_OTHERS_TOURISM = 82,
            MEESEVA_OTHERS_TRAFFIC_CHALLAN = 83,
            MEESEVA_OTHERS_WHEATHER_INFO = 84,
            MEESEVA_OTHERS_TS_PORTAL = 85,
            MEESEVA_OTHERS_RTA_M_WALLET = 86,
            MEESEVA_HIFI_HOTSPOT_LOCATOR = 87,
            MEESEVA_MESEVA_APPN_TRACK = 89,
            MEESEVA_OTHERS_TASK_SUB_CATEGORY = 2001,
            MEESEVA_OTHERS_TASK_COLLEGE_REGISTRATION = 97,
            MEESEVA_OTHERS_TASK_STUDENT_REGISTRATION = 96;

    /**
     * CHECK_LIVENESS repeats 1005 from SERVICE_RECHARGES. TRSCL here is the int 1014, unrelated to
     * the strings TRSCL_SUBSERVICE and SERVICE_TRSCL.
     */
    public static final int MEESEVA_METRO_TIMINGS = 102,
            MEESEVA_METRO_ROUTE = 103,
            MEESEVA_METRO_FARE_CALCULATOR = 104,
            VISIBLE_LINE_COLLAPSED_COUNT = 4,
            SSJPS_MEDARAM_BANGARAM = 7773,
            CM_RELIEF_FUND = 7001,
            CHECK_LIVENESS = 1005,
            GET_PENSIONER_CONSTUIENCY = 10004,
            AADHAAR_ENROLLEMENT_OPERATOR = 191,
            GANESHTEMPLE = 371,
            GANESHTEMPLE_DONATION = 375,
            AADHAAR_ENROLLEMENT_SERVICE = 184,
            AADHAAR_ENROLLEMENT_SLOT_BOOKING = 185,
            AADHAAR_ENROLLEMENT_SLOT_CANCELLATION = 186,
            KNOW_YOUR_ID = 1013,
            AADHAR_ENROLLMENT = 2022,
            KNOW_YOUR_DL = 366,
            KNOW_YOUR_RC = 368,
            EAZYPAYPRO = 1015,
            TRSCL = 1014,
            DEPT_RTA_OTHER_SERVICES = 210,
            DEPT_RTA_PERMIT = 218,
            DEPT_TAX_PAYMENT = 801;
    /**
     * SERVICE_AADHAR and SERVICE_NAME_AADHAR both hold "AADHAR", so either constant matches the
     * same text.
     */
    public static final String SERVICE_AADHAR = "AADHAR",
            SERVICE_CMRF = "CMRF",
            SERVICE_MISSING_LOST_DOC = "MISSING_LOST_DOC";
    /**
     * SERVICE_ELECTRICITY_BILL and SERVICE_ELECTRICITY_HOME_PAYMENTS are both 8, and
     * SERVICE_WATER_BILL and SERVICE_WATER_HOME_PAYMENTS are both 4. Each pair is
     * indistinguishable as an int, and a switch can use only one of each pair as a label.
     * DEPT_NON_AVAILABILITY_DEATH, 356, also equals SERVICE_GRIEVANCE_SUBMISSION.
     * DEPT_DHARANI_GRIEVENCE is 355, not the 1011 of SERVICE_DHARANI_GRIEVENCE.
     */
    public static final int
            DEPT_DEATH = 205,
            DEPT_DEATH_CERTI = 206,
            RTA_QUARTERLY_TAX = 110,
            DEPT_GHMC = 51,
            DEPT_ICICI_BANKING = 56,
            DEPT_MEESEVA_LOCATOR = 45,
            DEPT_TSAT = 213,
            SERVICE_DRIVING_LICENCE_TEST_FEE_PAY_SCREEN = 13,
            SERVICE_RTA_SLOT_BOOK = 9,
            SERVICE_RTA_DRIVING_SLOT_BOOK = 10,
            SERVICE_RTA_PAYMENT_SERVICES = 6,
            SERVICE_LLR_TEST_FEE_PAY_SCREEN = 14,
            SERVICE_ELECTRICITY_BILL = 8,
            SERVICE_WATER_BILL = 4,
            SERVICE_INTERNET_BILL = 5,
            SERVICE_TELEPHONE_BILL = 53,
            SERVICE_LANDLINE_BILL = 54,
            SERVICE_ELECTRICITY_HOME_PAYMENTS = 8,
            SERVICE_WATER_HOME_PAYMENTS = 4,
            SERVICE_PREPAID_MOBILE = 40,
            SERVICE_PREPAID_DTH = 42,
            SERVICE_PREPAID_DATA_CARD = 43,
            SERVICE_RTA_DUPLICATE_DRIVING_lICENSE = 91,
            SERVICE_RTA_RENEWAL_DRIVING_lICENSE = 92,
            SERVICE_RTA_DRIVING_lICENSE_BADGE = 93,
            SERVICE_RTA_LLR_DUPLICATE = 94,
            SERVICE_RTA_LLR_RE_TEST = 95,
            DEPT_RTA = 55,
            DEPT_EVENTS = 2008,
            DEPT_LAND = 201,
            DEPT_NON_AVAILABILITY_DEATH = 356,
            DEPT_DHARANI_GRIEVENCE = 355,
            SERVICE_TSRTC_CANCEL_TICKETS = 115,
            DEPT_CERTIFICATES = 202,
            DEPT_BIRTH = 203,
            DEPT_TEMPLE_SEVA = 47,
            DEPT_TEMPLE_ROOM = 48,
            DEPT_BIRTH_CERTI = 204,
            DEPT_OTHER_SERVICES = 207,
            DEPT_RTA_DRIVING_LICENCE = 208,
            SERVICE_TSRTC_MY_TRIP = 116,
            DEPT_RTA_LEARNER_LICENCE = 209,
            DEPT_RTA_REGISTRATION_PERMIT = 216,
            DEPT_RTA_REGISTRATION = 217,
            SERVICE_LIFE_TAX_PAY_SCREEN = 12,
            SERVICE_PROPERTY_SREEN = 15,
            SERVICE_WORKER_BOARD_RENEWAL = 119,
            SERVICE_TRAFFIC_CHALLAN = 120,
            SERVICE_DIGITAL_VERIFICATION = 121,
            SERVICE_CUSTOMER_VERIFICATION = 122,
            SERVICE_DEPARTMENT_VERIFICATION = 123,
            SERVICE_ID_BASED = 124,
            SERVICE_PHOTO_BASED = 126,
            SERVICE_DG_BASED = 125,
            SERVICE_GATE_PASS_REGISTRATION = 128,
            SERVICE_GATE_PASS_VERIFICATION = 129,
            SERVICE_WORKER_BOARD_REG = 118,
            SERVICE_GATE_PASS = 127,
            SERVICE_POLICE_PETITION = 140,
            SRI_UJJAINI_TEMPLE_SEVA = 142,
            SRI_UJJAINI_TEMPLE_DONATION = 143,
            SRI_POCCHAMMA_TEMPLE_SEVA = 144,
            SRI_POCCHAMMA_TEMPLE_DONATION = 145,
            SRI_SARASWATHI_TEMPLE_SEVA = 146,
            SRI_SARASWATHI_TEMPLE_ROOM = 147,
            SRI_KARMANGHAT_HANUMAN_TEMPLE_SEVA = 148,
            SRI_KARMANGHAT_HANUMAN_TEMPLE_DONATION = 149,
            SRI_SARASWATHI_TEMPLE_DONATION = 150,
            DEPT_AGRICULTURAL = 2004,
            DEPT_HEATWAVE = 2005,
            DEPT_TSRTC_TICKET = 2007,
            SERVICE_TSRTC_BUS_ROUTES = 114,
            SERVICE_PROPERTY_TAX_DMA = 155,
            SERVICE_PROPERTY_TAX_TSPRRE = 156,
            SERVICE_ECONOMIC_WELFARE = 157,
            SERVICE_ECONOMIC_WELFARE_AASARA = 158,
            STAMPS_AND_REGISTRATIONS_HOME = 152,
            REGISTRATIONS_EC_PAY = 153,
            REGISTRATIONS_CC_PAY = 154,
            REGISTRATIONS_SALE_OF_STAMPS_PAY = 159,
            REGISTRATIONS_MARKET_VAL_ASSISTENCE = 160,
            REGISTRATIONS_FRANKING = 161,
            REGISTRATIONS_RIGHT_TO_INFORMATION = 162,
            REGISTRATIONS_SPECIAL_POWER_ATTESTATION = 163,
            REGISTRATIONS_SOCIETIES = 164,
            REGISTRATIONS_FIRMS = 165,
            REGISTRATIONS_PRIVATE_ATTEND_FEE = 166,
            REGISTRATIONS_DEFICIT_AMOUNT = 167,
            REGISTRATIONS_PENALTY = 168,
            REGISTRATIONS__ANY_OTHER = 169,
            REGISTRATIONS_MARRIAGE_REGISTRATION = 170,
            REGISTRATIONS_HINDU_MARRIAGE = 171,
            REGISTRATIONS_SPECIAL_MARRIAGE = 172,
            DEPT_INTERNATIONAL_DONATION = 361,
            INTERNATIONAL_SERVICE_SRI_LAXMI_NARSIHMA_YADAGIRIGUTTA_TEMPLE_DONATION = 362,
            INTERNATIONAL_SERVICE_SRI_KARMANGHAT_HANUMAN_TEMPLE_DONATION = 363,
            INTERNATIONAL_SERVICE_SRI_POCCHAMMA_TEMPLE_DONATION = 364,
            INTERNATIONAL_SERVICE_MEESEVA_BONALU_OFFERING_SERVICE = 373,
            DEPT_NON_AVAILABILITY_BIRTH = 214,
            DEPT_OTHERS = 2000,
            INTERNATIONAL_DONATIONS = 1012,
            DEPT_METRO = 212,
            DEPT_CHILD_NAME_INCLUSION = 33,
            DEPT_DIRECTORATE_OF_TREASURIES_ACCOUNTS = 224,
            DEPT_TS_POWER_UTILITIES = 225,
            DEPT_TS_TRANSCO = 226,
            DEPT_TS_GENCO = 227,
            DEPT_TS_SPDCL = 228,
            DEPT_CORRECTIONS_BIRTH_CERT = 350;
    /**
     * The text of PANCHAYAT_TL_RENEWAL is "PR_TL_RENEWAL", so its name and its value differ.
     */
    public static final String GHMC_TL_RENEWAL = "GHMC_TL_RENEWAL",
            PANCHAYAT_TL_RENEWAL = "PR_TL_RENEWAL",
            TWALLET_SSO = "TWALLET_SSO";
    /**
     * With 229, DEPT_TS_NPDCL continues the DEPT_ run from 224 to 228 above, though it is declared
     * on its own.
     */
    public static final int DEPT_TS_NPDCL = 229;

    /**
     * All sixteen request ids are distinct, so a switch can give each its own case label.
     * REQ_ID_FOR_GET_DISTRICT_DETAILS_POSTAL is 517 even though it sits between 508 and 509.
     */
    public static final int REQ_ID_FOR_GET_APPLICATION_NUM = 501,
            REQ_ID_FOR_GET_DISTRICT_DETAILS = 502,
            REQ_ID_FOR_GET_MANDAL_DETAILS_PERMINANT = 503,
            REQ_ID_FOR_GET_MANDAL_DETAILS_POSTAL = 504,
            REQ_ID_FOR_GET_VILLAGE_DETAILS_PERMINANT = 505,
            REQ_ID_FOR_GET_VILLAGE_DETAILS_POSTAL = 506,
            REQ_ID_FOR_GET_REVENUE_DISTRICTS = 507,
            REQ_ID_FOR_GET_REVENUE_MANDALS = 508,
            REQ_ID_FOR_GET_DISTRICT_DETAILS_POSTAL = 517,
            REQ_ID_FOR_GET_REVENUE_VILLAGES = 509,
            REQ_ID_FOR_EVENTS = 510,
            REQ_ID_FOR_GET_COMMISSIONERATE_DETAILS = 511,
            REQ_ID_FOR_GET_POLICE_STATION_DETAILS = 512,
            REQ_ID_FOR_GET_PAYMENT_DETAILS = 514,
            REQ_ID_FOR_GET_DETAILS = 515,
            REQ_ID_FOR_VALIDATE_RTA_USERS = 516;
    //State id and name
    public static final String STATE_ID_TELANGANA = "02";
    /**
     * State ids are two-digit text and keep their leading zero only as Strings. "02" is also the
     * text of SERVICE_ID_DEATH_CERTIFICATE, so the field a value came from decides its meaning.
     */
    public static final String STATE_ID_OTHERS = "99";
    public static final String CONST_INDIAN = "IND";
    public static final String CONST_NRI = "NRI";
    /**
     * Request code 9 has the same number as SERVICE_RTA_SLOT_BOOK, so an int 9 compared against
     * both would match both.
     */
    public static final int REQUEST_CHECK_SETTINGS = 9;
    /**
     * Mutation type labels start with a capital letter and String.equals is case-sensitive, so
     * "will" would not match MEESEVA_MUTATION_TYPE_WILL.
     */
    public static final String MEESEVA_MUTATION_TYPE_SUCCESSION = "Succession";
    public static final String MEESEVA_MUTATION_TYPE_WILL = "Will";
    public static final String MEESEVA_MUTATION_TYPE_GIFT = "Gift";
    public static final String MEESEVA_MUTATION_TYPE_PURCHASE = "Purchase";
    /**
     * Service ids are two-digit text from "01" to "09". The CDMA ids below reuse "01" and "02", so
     * SERVICE_ID_BIRTH_CERTIFICATE equals SERVICE_ID_CDMA_BIRTH_CERTIFICATE as text.
     */
    public static final String SERVICE_ID_BIRTH_CERTIFICATE = "01";
    public static final String SERVICE_ID_DEATH_CERTIFICATE = "02";
    public static final String SERVICE_ID_BIRTH_CERTIFICATE_CORRECTIONS = "03";
    public static final String SERVICE_ID_DEATH_CERTIFICATE_CORRECTIONS = "04";
    public static final String SERVICE_ID_NON_AVAILABILITY_BIRTH = "05";
    public static final String SERVICE_ID_NON_AVAILABILITY_DEATH = "06";
    public static final String SERVICE_ID_CHILD_NAME_INCLUSION = "07";
    public static final String SERVICE_ID_LATE_BIRTH_REGISTRATION = "08";
    public static final String SERVICE_ID_LATE_DEATH_REGISTRATION = "09";
    public static final String SERVICE_ID_CDMA_BIRTH_CERTIFICATE = "01";
    public static final String SERVICE_ID_CDMA_DEATH_CERTIFICATE = "02";
    /**
     * Unlike the constants around it, this flag is a mutable static that starts false. It lives as
     * long as the loaded class, so a value set by one screen is what every later reader in the
     * same process sees until something sets it again.
     */
    public static boolean showPostalAddress = false;
    public static final String HISTORY_DL = "HISTORY_DL";
    public static final String ADDRESS_CHANGE_RC = "ADDRESS_CHANGE_RC";
    public static final String ISSUE_OF_NOC_CC = "ISSUE_OF_NOC_CC";
    public static final String RENEWAL_OF_PERMIT = "RENEWAL_OF_PERMIT";
    public static final String DUPLICATE_PERMIT = "DUPLICATE_PERMIT";
    public static final String NEW_PERMIT = "NEW_PERMIT";
    public static final String TEMP_SPEC_PERMIT = "TEMP_SPEC_PERMIT";
    public static final String DUPLICATE_LL = "DUPLICATE_LL";
    public static final String LL_EXPIRED_DL = "LL_EXPIRED_DL";
    /**
     * In this run of sub-service codes, this is the only constant whose text differs from its own
     * name.
     */
    public static final String TRANSFER_OF_OWNERSHIP = "RTAFEST_TOW";
    public static final String BADGE_DL = "BADGE_DL";
    public static final String DUPLICATE_DL = "DUPLICATE_DL";
    public static final String RENEW_LL = "RENEW_LL";
    public static final String RENEW_DL = "RENEW_DL";
    public static final String ADD_COV_DL = "ADD_COV_DL";
    public static final String ADDRESS_CHANGE_DL = "ADDRESS_CHANGE_DL";
    public static final String SURRENDER_DL = "SURRENDER_DL";
    public static final String HAZARDOUS_DL = "HAZARDOUS_DL";
    /**
     * These counts are display text. "330" parses as an integer, but "2.8 Cr", "23 Cr" and "1.2
     * Cr" would make Integer.parseInt throw NumberFormatException.
     */
    public static final String COUNT_PHOTO = "330";
    public static final String COUNT_EPIC = "2.8 Cr";
    public static final String COUNT_DG = "23 Cr";
    public static final String COUNT_DL = "330";
    public static final String COUNT_RC = "1.2 Cr";
    /**
     * These hold key names rather than values. Writer and reader must use the same constant, since
     * a key that differs even in case, such as "serviceId", finds nothing.
     */
    public static final String SERVICE_ID = "serviceID";
    public static final String SERVICE_TITLE = "serviceTitle";
    public static final String SUB_SERVICE_ID = "subServiceID";
    public static final String SUB_SERVICE_TITLE = "subServiceTitle";
    public static final String KEY_USER_MOBILE_NUMBER = "userMobileNumber";
    public static final String KEY_NRI_USER = "isNriUser";
    public static final String PRE_REQ_SHOWN = "preReqShown";
    /**
     * TYPE_DAY is 0, while TYPE_DATE and TYPE_WATER_BILL_DETAILS_VIEW are both 1, and FORM_DATA
     * sits apart at 100000.
     */
    public static final int TYPE_DAY = 0,
            FORM_DATA = 100000,
            TYPE_WATER_BILL_DETAILS_VIEW = 1,
            TYPE_ELECTRICAL_BILL_DETAILS_VIEW = 2,
            TYPE_TELE_BILL_DETAILS_VIEW = 3;
    /**
     * The bracket class lists every digit, so the pattern matches text made only of digits: "5021"
     * matches and "50A1" does not. The star also lets an empty string match, so required input
     * needs its own length check. SC_REG_EXP below adds the hyphen, so "12-34" matches it but not
     * this pattern.
     */
    public static final String USC_REG_EXP = "[09876543210]*";
    public static final String SC_REG_EXP = "[09876543210-]*";
    public static final int TYPE_DATE = 1;
    public static final String PREPAID_RECHARGE_MOBILE = "mobile";
    public static final String PREPAID_RECHARGE_DTH = "DTH";
    public static final String PREPAID_RECHARGE_DATA_CARD = "Datacard";
    /**
     * The base address ends in a slash, so a path appended with its own leading slash would give a
     * double slash.
     */
    public static final String EVMEVEL_URL = "https://app.evmevel.com/liveapi/";
    public static final String T5_INITIALIZE_LICENSE_KEY = "YOUR_T5_LICENSE_KEY";
    public static final String HDFC_PAYMENT = "09";
    /**
     * The array reference is final but its element can still be replaced, because final does not
     * freeze array contents.
     */
    public static final String[] PERMISSIONS_IMEI =
            {
                    Manifest.permission.READ_PHONE_STATE
            };
    /**
     * The value is two dollar signs as text. Because $ is an anchor in a regular expression,
     * String.split with this value needs Pattern.quote to split on the literal characters.
     */
    public static final String SEPERATOR_MUTIPLE_ROWS = "$$";
    /**
     * OPERATOR_AIRTEL_LANDLINE is "Airtel" with a trailing space, which keeps it a separate key in
     * OPERATOR_PAY_ACTIONS. Trimming an operator name before lookup would turn the landline entry
     * into the mobile one.
     */
    public static final String OPERATOR_AIRTEL = "Airtel", OPERATOR_AIRTEL_LANDLINE = "Airtel ",
            OPERATOR_IDEA = "Idea",
            OPERATOR_ACT = "ACT",
            OPERATOR_BSNL_AND_LANDLINE = "BSNL",
            OPERATOR_TATA_TELE_SERVICES = "Tata Tele Services",
            OPERATOR_HATHWAY = "HATHWAY",
            OPERATOR_VODAFONE = "Vodafone",
            OPERATOR_RELIANCE = "Reliance";
    /**
     * "02" is both CARD_TYPE_PAY_GOV and DELIVERY_TYPE_LOCAL, so a two-digit code only has meaning
     * together with the field it came from.
     */
    public static final String CARD_TYPE_PAY_GOV = "02", CARD_TYPE_EASY_PAY = "04", CARD_TYPE_T_WALLET = "05", CARD_TYPE_UPI = "06", CARD_TYPE_RAZORPAY = "07";
    public static final String DELIVERY_TYPE_MANUAL = "01", DELIVERY_TYPE_LOCAL = "02", DELIVERY_TYPE_NON_LOCAL = "03";
    /**
     * The map is created empty here and filled by the static block further down, which runs after
     * this initializer because Java runs static initializers in text order. The field is neither
     * final nor wrapped, so any code can add, remove or replace entries for every reader.
     */
    public static HashMap<String, String> OPERATOR_PAY_ACTIONS = new HashMap<String, String>();

    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String DEPT_TITLE = "deptTitle";
    public static final String SERVICE_TEMPLES = "TEMPLES";
    /**
     * SERVICE_DOST_OTP_GENERATE shares 375 with GANESHTEMPLE_DONATION, so the two cannot be told
     * apart by number.
     */
    public static final int SERVICE_DOST_OTP_GENERATE = 375;
    public static final int SERVICE_DOST_OTP_VERIFY = 376;
    public static final String SERVICE_POLICE_EBB = "POLICE_EBB";
    public static final String SERVICE_POLICE_NOC = "POLICE_NOC_RC";
    public static final String SERVICE_POLICE_IOC = "POLICE_IOC";
    public static final String SERVICE_MEESEVA_OBC_CERT = "OBC";
    public static final String SERVICE_MEESEVA_EBC_CERT = "EBC";
    public static final String SERVICE_NAME_STAMPS = "STAMPS";
    public static final String SERVICE_KOW_UR_ID = "knowyour_id";

    public static final String SERVICE_ITRETURNS = "ITRETURNS";
    /**
     * The string has twenty-six capital letters followed by ten digits, 36 characters in all, so a
     * random index must lie in 0 to 35; index 26 gives '0'.
     */
    public static final String ALPHA_NUMERIC_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    public static final int SERVICE_IT_RETURNS = 113;
    public static final String GOOGLE_PLACES_KEY = "YOUR_GOOGLE_PLACES_KEY";
    public static final String SERVICE_TAX_TO_WIN = "TAXTOWIN";
    public static final String SERVICE_TSRTC = "TSRTC";
    public static final String SERVICE_MUTATION_FEE = "PR_MUTATION_FEE";
    public static final String SERVICE_EVENTS_STR = "EVENTS";
    public static final int SERVICE_EVENTS = 117;
    /**
     * BILL_PAYMENTS at 343 and OTHER_PAYMENTS at 344 share one declaration with the agriculture
     * ids 99 to 101; order in the declaration says nothing about value.
     */
    public static final int BILL_PAYMENTS = 343, AGRICULTURE_FM_GUIDELINES = 99, OTHER_PAYMENTS = 344, AGRICULTURE_FM_SUBSIDY_PATTERNS = 100, AGRICULTURE_FM_PRICES = 101;

    /**
     * SERVICE_EESEVA_TSSPDCL and TSSPDCL_DEPT_CODE hold the same text, as do the two NPDCL
     * constants, so either constant of a pair matches the same string.
     */
    public static final String SERVICE_EESEVA_TSSPDCL = "TSSPDCL";
    public static final String SERVICE_EESEVA_TSNPDCL = "TSNPDCL";
    public static final String TSSPDCL_DEPT_CODE = "TSSPDCL";
    public static final String TSNPDCL_DEPT_CODE = "TSNPDCL";
    public static final String TSTRANCO_DEPT_CODE = "TSTRANSCO";
    public static final String TSGENCO_DEPT_CODE = "TSGENCO";
    public static final String SERVICE_NAME_AADHAR = "AADHAR";
    /**
     * The value ends in a hyphen, so any text compared with it by equals must include that hyphen.
     */
    public static final String SERVICE_NAME_TRAFFIC_CHALLAN = "TRAFFIC_CHALLAN-";

    public static final int HEATWAVE_WEATHER_FORECAST = 105,
            DOST_AUTHENTICATION = 320;

    /**
     * The RTA fest ids run mostly from 192 to 200 and from 301 to 324. SERVICE_FEST_RTA_BILL is
     * 1010, the one value in the 1001 to 1011 service group range that is declared outside that
     * group.
     */
    public static final int HEATWAVE_GUIDELINES = 106,
            MY_TRANSACTIONS = 321,
            REGISTRATIONS_CHECK_YOUR_LAND = 322,
            HEATWAVE_TS_MAP = 107,
            SERVICE_FEST_RTA_RENEW_DL_UID_OTP_GENERATE = 370,
            SERVICE_FEST_RTA_RENEW_DL_UID_OTP_VERIFY = 369,
            HEATWAVE_ACTION_PLAN = 108,
            HEATWAVE_CONTACT_DETAILS = 109,
            SERVICE_RTA_MODIFY_CANCEL_SLOT = 112,
            SERVICE_TSAT = 111,
            SERVICE_FEST_RTA_BADGE_DL = 301,
            SERVICE_FEST_RTA_SURRENDER_DL = 302,
            SERVICE_FEST_RTA_HISTORY_SHEET_DL = 303,
            SERVICE_FEST_RTA_NEW_DL_FOR_EXPIRED = 304,
            SERVICE_FEST_RTA_DUPLICATE_LL = 305,
            SERVICE_FEST_RTA_CHANGE_ADDRESS_DL = 306,
            SERVICE_FEST_RTA_NEW_LL_ADDITION_CLASS_DL = 307,
            SERVICE_FEST_RTA_CHANGE_ADDRESS_RC = 313,
            SERVICE_FEST_RTA_REGISTRATION_SERVICES = 311,
            SERVICE_FEST_RTA_PERMIT_SERVICES = 312,
            SERVICE_FEST_RTA_ISSUE_OF_NOC_RC = 314,
            SERVICE_FEST_RTA_RENEWAL_OF_PERMIT_PS = 315,
            SERVICE_FEST_RTA_ISSUE_OF_DUPLICATE_PERMIT_PS = 316,
            SERVICE_FEST_RTA_ISSUE_OF_NEW_PERMIT_PS = 317,
            SERVICE_FEST_RTA_ISSUE_OF_TEMPORARY_SPECIAL_PERMIT_PS = 318,
            SERVICE_FEST_RTA_OTHER = 194,
            SERVICE_FEST_RTA_LEARNING_LICENCE = 193,
            SERVICE_FEST_RTA_DRIVING_LICENCE = 192,
            SERVICE_FEST_RTA_TRANSFER_OWNERSHIP_RC = 324,
            SERVICE_FEST_RTA_NEW_LL_FOR_EXPIRED = 195,
            SERVICE_FEST_RTA_RENEW_DL = 198,
            SERVICE_FEST_RTA_DUPLICATE_DL = 199,
            SERVICE_FEST_RTA_HAZARDOUS_DL = 200,
            SERVICE_FEST_RTA_BILL = 1010;

    /**
     * SSJPS_MEDARAM is 367, while SSJPS_MEDARAM_BANGARAM above is 7773, so the two are separate
     * ids despite the shared prefix.
     */
    public static final int SSJPS_MEDARAM = 367;
    public static final String SSJPS_MEDARAM_BANGARAM_SEVA = "SSJ_BANGARAM_SEVA",
            SSJPS_MEDARAM_PRASADAM = "SSJ_PRASADAM_SEVA";

    /**
     * KALESHWARA_MUKTESWARA_SHIVARATRI_PRASADAM_SEVA at 3311 sits one above
     * MEESEVA_ENDOWMENT_SHIVARATRI_PRASADAM_SEVA at 3310; the rest of this block stays below 360.
     */
    public static final int SERVICE_PENSIONER_TSTRANSCO_SUBMIT_LIFE_CERTFICATE = 331,
            SERVICE_PENSIONER_TSTRANSCO_STATUS_CHECK = 332,
            SERVICE_PENSIONER_TS_POWER_UTILITIES = 326,
            SERVICE_PENSIONER_TSTRANSCO_RECEIPTS = 333,
            SERVICE_PENSIONER_TSGENCO_SUBMIT_LIFE_CERTFICATE = 334,
            SERVICE_PENSIONER_TSGENCO_STATUS_CHECK = 335,
            SERVICE_PENSIONER_TSGENCO_RECEIPTS = 336,
            SERVICE_PENSIONER_REGISTRATION_STATUS_CHECK = 135,
            SERVICE_PENSIONER_REGISTRATION = 134,
            SERVICE_PENSIONER_LIFE = 133,
            DEPT_NEAR_BY = 2003,
            KALESHWARA_MUKTESWARA_SHIVARATRI_PRASADAM_SEVA = 3311,
            SERVICE_ICICI_SAVINGS_APPLY = 60,
            SERVICE_ICICI_APPLY_LOAN = 61,
            SERVICE_PENSIONER_AUTHENTICATION = 136,
            SERVICE_PENSIONER_RECEIPTS = 138,
            SERVICE_PENSIONER_DTA = 325,
            SERVICE_PENSIONER_TS_POWER_UTILITIES_TRANSCO = 327,
            SERVICE_PENSIONER_TS_POWER_UTILITIES_GENCO = 328,
            SERVICE_PENSIONER_TS_POWER_UTILITIES_SPDCL = 329,
            SERVICE_PENSIONER_TS_POWER_UTILITIES_NPDCL = 330,
            SERVICE_ISSUANCE_OF_CERTIFICATES = 349,
            SERVICE_KNOW_NEAREST_AADHAAR_CENTER = 347,
            SERVICE_PERMISSION_EVENT_BANDHOBUST = 354,
            SERVICE_MISSING_LOST_DOCS_ARTICLES = 348,
            SERVICE_CORRECTIONS_BIRTH_CERT_CDMA = 351,
            SERVICE_GRIEVANCE_SUBMISSION = 356,
            SERVICE_GRIEVANCE_STATUS_CHECK = 357,
            SERVICE_POLICE_DEPARTMENT = 139,
            SERVICE_POLICE_FIR = 141;

    public static final int SERVICE_PENSIONER_TSSPDCL_SUBMIT_LIFE_CERTFICATE = 337,
            SERVICE_PENSIONER_TSSPDCL_STATUS_CHECK = 338,
            SERVICE_PENSIONER_TSSPDCL_RECEIPTS = 339,
            SERVICE_PENSIONER_TSNPDCL_SUBMIT_LIFE_CERTFICATE = 340,
            SERVICE_PENSIONER_TSNPDCL_STATUS_CHECK = 341,
            SERVICE_PENSIONER_TSNPDCL_RECEIPTS = 342,
            SERVICE_TAX_PAYMENT = 701,
            SERVICE_TAX_PAYMENTS = 702,
            SERVICE_GREEN_TAX_PAYMENT = 703;

    public static final int DEPT_BILL_PAYMENTS = 2023;
    public static final int WARD = 2020;
    public static final int LOCALITY = 2021;
    public static final int PINCODE_VALIDATOR = 2009;
    public static final int DIGITAL_VERIFICATION = 2010;
    public static final int GATE_PASS = 2011,
            PENSIONER_LIFE = 2012,
            POLICE_PETITION = 2013;
    public static final int PANCHAYAT_RAJ_MUTATION = 346;
    public static final int PANCHAYAT_RAJ_TRADE_LICENSE_RENEWAL_PAYMENT = 365;

    /**
     * Builds the path by joining the app's external files directory and a fixed subpath that ends
     * in a slash, so callers can append a file name directly. Nothing here creates the folders.
     * Android returns null from getExternalFilesDir when shared storage is unavailable, and string
     * concatenation then yields a path starting with the text "null" rather than throwing.
     */
    public static String getCacheDataPath(Context context) {
        return context.getExternalFilesDir(null) + "/TAppFolio/cache/data/";
    }

    /**
     * Follows the same pattern as getCacheDataPath with a temp folder beside the data folder under
     * the same cache parent, and the same null-directory case applies.
     */
    public static String getCacheTempPath(Context context) {
        return context.getExternalFilesDir(null) + "/TAppFolio/cache/temp/";
    }

    /**
     * This field is not final, so any code can reassign it at run time and every later reader sees
     * the new value.
     */
    public static String DB_ENC_PWD = "YOUR_DB_ENC_PWD";


    static {
        // Runs once at class load, after OPERATOR_PAY_ACTIONS exists. Airtel, Idea, Vodafone and
        // Reliance all map to "5", while the trailing-space "Airtel " key maps to "4". HashMap.get
        // returns null for any name outside these nine keys, including a differently spelled or
        // cased operator.
        OPERATOR_PAY_ACTIONS.put(OPERATOR_AIRTEL, "5");
        OPERATOR_PAY_ACTIONS.put(OPERATOR_IDEA, "5");
        OPERATOR_PAY_ACTIONS.put(OPERATOR_AIRTEL_LANDLINE, "4");
        OPERATOR_PAY_ACTIONS.put(OPERATOR_ACT, "10");
        OPERATOR_PAY_ACTIONS.put(OPERATOR_HATHWAY, "84");
        OPERATOR_PAY_ACTIONS.put(OPERATOR_TATA_TELE_SERVICES, "14");
        OPERATOR_PAY_ACTIONS.put(OPERATOR_VODAFONE, "5");
        OPERATOR_PAY_ACTIONS.put(OPERATOR_RELIANCE, "5");
        OPERATOR_PAY_ACTIONS.put(OPERATOR_BSNL_AND_LANDLINE, "34");
    }

    /**
     * This array and the two below are not final, so any code can point the static field at
     * another array and change what every later reader gets.
     */
    public static String[] READ_WRITE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Coarse and fine location sit in one array, so a single permission request covers both.
     */
    public static String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Both storage permissions are repeated here, so asking for this array requests three
     * permissions together, not the camera alone.
     */
    public static String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

}
