package com.galbevel.gotservices.utils;
import com.galbevel.gotservices.R;

/**
 * Static lookups from a numeric service id to the icon resource and to the FAQ query string for
 * that service. Both switches hold no state, so the methods can be called from any thread.
 */
public class Utils {


    /**
     * Returns a drawable resource id for the given service id. Null gives R.drawable.t_logo, and
     * any id with no case gives R.drawable.ic_home_bill_payments. For example, 99 gives
     * ic_agricultural and 9999 gives ic_home_bill_payments. Many ids share one icon, such as 122
     * to 126 all giving ic_real_time, so an icon cannot be mapped back to a single id.
     */
    public static int getDrwableBasedOnID(Integer serviceId) {
        // This starting value is only returned on the null path below. Every non-null id, known or
        // not, overwrites it inside the switch.
        int drawableResource = R.drawable.t_logo;
        // This check must stay before the switch. Switching on an Integer unboxes it, and a null
        // there would throw NullPointerException instead of returning the fallback icon.
        if (null == serviceId) {
            return drawableResource;
        }
        // Each id may appear only once in this switch, because a repeated case label does not
        // compile. Every branch ends in break, so the order of the cases does not matter. Dropping
        // a break would let that case fall through and take the next case's icon.
        switch (serviceId) {
            case 10:
                drawableResource = R.drawable.ic_dl_freshtest_slotbooking;
                break;

            case 12:
                drawableResource = R.drawable.ic_lifetax;
                break;
            case 703:
                drawableResource = R.drawable.ic_lifetax;
                break;
            case 13:
                drawableResource = R.drawable.ic_dl_testfee;
                break;
            case 9:
                drawableResource = R.drawable.ic_llr_test_slot;
                break;
            case 14:
                drawableResource = R.drawable.ic_llr_test_fee;
                break;
            case 15:
                drawableResource = R.drawable.ghmc_logo;
                break;
            case 16:
                drawableResource = R.drawable.ic_income;
                break;
            case 17:
                drawableResource = R.drawable.ic_residence;
                break;
            case 18:
                drawableResource =  R.drawable.ic_adangal;
                break;
            case 19:
                drawableResource = R.drawable.ic_ebc;
                break;
            case 20:
                drawableResource = R.drawable.ic_obc;
                break;
            case 21:
                drawableResource = R.drawable.ic_fmc;
                break;
            case 22:
                drawableResource = R.drawable.ic_fmbcopy;
                break;
            case 46:
                drawableResource =R.drawable.tsrtc_logo;
                break;
            case 56:
                drawableResource =R.drawable.icici_logo;//icici_bank
                break;
            case 23:
                drawableResource =R.drawable.ic_god_badrachalam;//badrachalam
                break;
            case 24:
                drawableResource =R.drawable.ic_god_rajarajeswari;
                break;
            case 25:
                drawableResource = R.drawable.ic_god_lakshminarasimha;
                break;
            case 26:
                drawableResource =R.drawable.ic_god_rajarajeswari;
                break;
            case 27:
                drawableResource =R.drawable.ic_god_lakshminarasimha;
                break;
            case 28:
                drawableResource =R.drawable.ic_ror1b;
                break;
            case 29:
                drawableResource =R.drawable.ic_issue_noc_petrol;
                break;
            case 30:
                drawableResource =R.drawable.ic_issue_of_occupancy;
                break;
            case 33:
                drawableResource =R.drawable.ic_childname_inclusion;
                break;
            case 35:
                drawableResource =R.drawable.ic_mutation;
                break;
            case 36:
                drawableResource =R.drawable.ic_community_dob;
                break;
            case 38:
                drawableResource =R.drawable.ic_encumbrance;
                break;
            case 39:
                drawableResource =R.drawable.ic_certified_copy;
                break;
            case 45:
                drawableResource =R.drawable.meeseva_logo;
                break;

            case 60:
                drawableResource =R.drawable.icici_logo;
                break;
            case 61:
                drawableResource =R.drawable.icici_logo;
                break;

            // 6002 gives the same icon as 62, and 6003, 6008 and 6009 likewise match 62, 68 and
            // 69. getFaqQueryString also puts all of these ids in the same group, so a change to
            // one of a pair usually belongs on the other too.
            case 6002:
                drawableResource =R.drawable.ic_cdmabirth;
                break;

            case 62:
                drawableResource =R.drawable.ic_cdmabirth;
                break;

            case 63:
                drawableResource = R.drawable.ic_cdma_death;
                break;
            case 64:
                drawableResource = R.drawable.ic_nonavailability_ghmc_birth;
                break;
            case 65:
                drawableResource =R.drawable.ic_non_avail_death;
                break;
            case 6003:
                drawableResource =R.drawable.ic_cdmabirth;//cdmabirth
                break;
            case 66:
                drawableResource =R.drawable.ic_cetificate_corrections;
                break;
            case 67:
                drawableResource =R.drawable.ic_cetificate_corrections;
                break;
            case 6008:
                drawableResource =R.drawable.ic_ghmc_birth;
                break;
            case 68:
                drawableResource =R.drawable.ic_ghmc_birth;
                break;
            case 6009:
                drawableResource =R.drawable.ic_ghmc_death;
                break;
            case 69:
                drawableResource =R.drawable.ic_ghmc_death;
                break;

            case 70:
                drawableResource =R.drawable.ic_nonavailability_cdma_birth;
                break;
            case 80:
                drawableResource =R.drawable.ic_twallet_new;
                break;
            case 81:
                drawableResource =R.drawable.ghmc_logo;
                break;
            case 82:
                drawableResource =R.drawable.ic_tourism;
                break;
            case 83:
                drawableResource =R.drawable.policebatch;
                break;
            case 84:
                drawableResource =R.drawable.ic_wheather_info;
                break;
            // 85 is mapped to t_logo on purpose, not left to the default. Removing this case would
            // switch it to ic_home_bill_payments, not back to t_logo.
            case 85:
                drawableResource =R.drawable.t_logo;
                break;
            case 86:
                drawableResource =R.drawable.ic_m_wallet;
                break;
            case 87:
                drawableResource =R.drawable.ic_hyfi_locator;
                break;
            case 6:
                drawableResource = R.drawable.ic_rta_others_fee;
                break;
            case 88:
                drawableResource =R.drawable.ic_task;
                break;
            case 91:
                drawableResource =R.drawable.ic_dl_duplicate;
                break;
            case 92:
                drawableResource =R.drawable.ic_dl_renewal;
                break;
            case 93:
                drawableResource =R.drawable.ic_license_badge;
                break;
            case 94:
                drawableResource =R.drawable.ic_duplicate_llr;
                break;
            case 95:
                drawableResource = R.drawable.ic_llr_retest;
                break;
            case 96:
                drawableResource =R.drawable.ic_task;
                break;
            case 97:
                drawableResource =R.drawable.ic_task;
                break;
            case 98:
                drawableResource =R.drawable.ic_ration_card;
                break;
            // These stacked labels share one assignment, so 99, 100 and 101 all give
            // ic_agricultural.
            case 99:
            case 100:
            case 101:
                drawableResource =R.drawable.ic_agricultural;
                break;
            case 111:
                drawableResource =R.drawable.ic_t_sat;
                break;

            case 112:
                drawableResource =R.drawable.ic_rta_modify_cancel_slot;
                break;
            case 102:
                drawableResource =R.drawable.ic_metro_timings;
                break;

            case 103:
                drawableResource =R.drawable.ic_metro_route;
                break;
            case 104:
                drawableResource =R.drawable.ic_metro_fare;
                break;
            case 130:
                drawableResource =R.drawable.ic_god_rajarajeswari;
                break;
            case 131:
                drawableResource =R.drawable.policestationlocator;
                break;
            case 132:
                drawableResource =R.drawable.jurisdiction;
                break;
            case 122:
                drawableResource =R.drawable.ic_real_time;
                break;
            case 123:
                drawableResource =R.drawable.ic_real_time;
                break;

            case 124:
                drawableResource =R.drawable.ic_real_time;
                break;
            case 125:
                drawableResource =R.drawable.ic_real_time;
                break;
            case 126:
                drawableResource =R.drawable.ic_real_time;
                break;
            case 140:
                drawableResource =R.drawable.petetionstatus;
                break;
            case 141:
                drawableResource =R.drawable.printstatus;
                break;
            case 159:
                drawableResource =R.drawable.ic_saleofstamps;
                break;
            case 160:
                drawableResource =R.drawable.ic_marketvalueassistance;
                break;
            case 161:
                drawableResource =R.drawable.ic_franking;
                break;
            case 162:
                drawableResource =R.drawable.ic_rti;
                break;
            case 128:
                drawableResource =R.drawable.ic_gatepass;
                break;
            case 153:
                drawableResource =R.drawable.ic_encumbrance;
                break;
            case 154:
                drawableResource =R.drawable.ic_certified_copy;
                break;
            case 129:
                drawableResource =R.drawable.ic_gatepass;
                break;
            case 158:
                drawableResource =R.drawable.ic_aasara;
                break;
            case 105:
                drawableResource =R.drawable.ic_heatwave_weather_forecast;
                break;
            case 106:
                drawableResource =R.drawable.ic_heatwave_guidelines;
                break;
            case 107:
                drawableResource =R.drawable.ic_heatwave_telanagana_map;
                break;
            case 108:
                drawableResource =R.drawable.ic_heatwave_action_plan;
                break;
            case 109:
                drawableResource =R.drawable.ic_heatwave_contact;
                break;
            case 110:
                drawableResource = R.drawable.ic_quarterly_tax;
                break;
            case 116:
                drawableResource =R.drawable.ic_tsrtc_my_trip;
                break;
            case 114:
                drawableResource = R.drawable.ic_tsrtc_book_ticket;
                break;
            case 115:
                drawableResource = R.drawable.ic_tsrtc_cancel_ticket;
                break;
            case 118:
                drawableResource =  R.drawable.ic_worker_board_reg;
                break;
            case 119:
                drawableResource =  R.drawable.ic_worker_board_ren;
                break;
            case 120:
                drawableResource=  R.drawable.ic_traffic_challan;
                break;
            case 143:
            case 142:
                drawableResource=  R.drawable.ic_temple_sum;
                break;
            case 145:
            case 144:
                drawableResource =  R.drawable.ic_temple_syp;
                break;
            case 150:
            case 147:
            case 146:
                drawableResource =  R.drawable.ic_temple_basara;
                break;
            case 149:
            case 148:
                drawableResource =  R.drawable.ic_temple_hanuma;
                break;
            case 139:
                drawableResource =  R.drawable.policebatch;
                break;
            case  151:
                drawableResource =  R.drawable.ic_god_badrachalam;
                break;
            // 152, 155, 156 and 157 name t_logo explicitly. Like 85, 2014 and 2015, they would
            // show ic_home_bill_payments if their cases were removed.
            case 152:
            case 155:
            case 156:
            case 157:
                drawableResource =  R.drawable.t_logo;
                break;
            case 163:
                drawableResource =  R.drawable.ic_power_of_attestation;
                break;
            case 164:
                drawableResource =  R.drawable.ic_societies;
                break;
            case 165:
                drawableResource =  R.drawable.ic_firms;
                break;
            case 166:
                drawableResource =  R.drawable.ic_paf;
                break;
            case 167:
                drawableResource =  R.drawable.ic_deficit;
                break;
            case 168:
                drawableResource =  R.drawable.ic_penality;
                break;
            case 169:
                drawableResource =  R.drawable.ic_others;
                break;
            case 170:
                drawableResource =  R.drawable.ic_marriage_registration;
                break;
            case 222:
                drawableResource =  R.drawable.ic_marriage_registration;
                break;
            case 171:
                drawableResource =  R.drawable.ic_hindu_marriage;
                break;
            case 172:
                drawableResource =  R.drawable.ic_special_marriage;
                break;
            case 173:
                drawableResource =  R.drawable.ic_agricultural_income;
                break;
            case 174:
                drawableResource =  R.drawable.ic_cc_by_ad_dy;
                break;
            case 176:
                drawableResource =  R.drawable.ic_brahmin_cc;
                break;
            case 177:
                drawableResource =  R.drawable.ic_fline_petition;
                break;
            case 178:
                drawableResource =  R.drawable.ic_peddhamma_hyd;
                break;
            case 179:
                drawableResource =  R.drawable.ic_hanuman_kondagattu;
                break;
            case 180:
                drawableResource =  R.drawable.ic_laxmi_dharmapuri;
                break;
            case 181:
                drawableResource =  R.drawable.babybirthregistration;
                break;
            case 182:
                drawableResource =  R.drawable.deathlateregistration;
                break;
            case 183:
                drawableResource =  R.drawable.ic_temple_mallikarjuna;
                break;
            case 185:
                drawableResource =  R.drawable.ic_aadhaar_logo;
                break;
            case 186:
                drawableResource =  R.drawable.ic_aadhaar_cancel;
                break;
            case 192:
                drawableResource =  R.drawable.ic_driving_lisence;
                break;
            case 193:
                drawableResource =  R.drawable.ic_llr;
                break;
            case 194:
                drawableResource =  R.drawable.ic_rta_fee_payments;
                break;
            case 208:
                drawableResource =  R.drawable.ic_driving_lisence;
                break;
            case 209:
                drawableResource =  R.drawable.ic_llr;
                break;
            case 210:
                drawableResource =  R.drawable.ic_rta_fee_payments;
                break;
            case 195:
                drawableResource =  R.drawable.ic_ll_new_ll_for_expired_ll_new;
                break;
            case 198:
                drawableResource =  R.drawable.ic_dl_renewal_new;
                break;
            case 199:
                drawableResource =  R.drawable.ic_dl_duplicate_new;
                break;
            case 200:
                drawableResource =  R.drawable.ic_dl_issue_of_hazardous_new;
                break;
            case 201:
                drawableResource =  R.drawable.ic_land;
                break;
            case 211:
                drawableResource =  R.drawable.ic_m_wallet;

                break;
            case 202:
                drawableResource =  R.drawable.ic_certificates;
                break;
            case 203:
            case 204:
                drawableResource =  R.drawable.ic_birth_certificate;
                break;
            case 205:
            case 206:
                drawableResource =  R.drawable.ic_death_certificate;
                break;
            case 207:
                drawableResource =  R.drawable.ic_other_services;
                break;
            case 214:
                drawableResource =  R.drawable.ic_non_avail_birth;
                break;
            case 216:
            case 217:
            case 311:
                drawableResource =  R.drawable.ic_registration_services;
                break;
            case 218:
            case 312:
                drawableResource =  R.drawable.ic_permit_services;
                break;
            case 224:
            case 320:
            case 325:
                // t_logo_home is a different resource from t_logo, which the null path and several
                // ids use.
                drawableResource =  R.drawable.t_logo_home;
                break;
            case 225:
            case 326:
                drawableResource = R.drawable.ic_ts_power_utilities;
                break;
            case 226:
            case 327:
                drawableResource = R.drawable.ic_ts_transco;
                break;
            case 227:
            case  328:
                drawableResource = R.drawable.ic_ts_genco;
                break;
            case 228:
            case 329:
                drawableResource = R.drawable.ic_ts_spdcl;
                break;
            case 229:
            case 330:
                drawableResource = R.drawable.ic_ts_npdcl;
                break;
            case 187:
            case 223:
                drawableResource =  R.drawable.ic_npdcl;
                break;
            case 188:
                drawableResource =  R.drawable.ic_npdcl_category_load;
                break;
            case 189:
                drawableResource =  R.drawable.ic_npdcl_name_change;
                break;
            case 190:
                drawableResource =  R.drawable.ic_npdcl_repayment;
                break;
            case 191:
                drawableResource =  R.drawable.ic_aadhaar_logo;
                break;
            case 196:
                drawableResource =  R.drawable.ic_fline_petition;
                break;
            case 197:
                drawableResource =  R.drawable.ic_fline_petition;
                break;
            case 117:
                drawableResource =  R.drawable.ic_event;
                break;
            case 354:
                drawableResource =  R.drawable.ic_event_bandhobust;
                break;
            case 2008:
                drawableResource =  R.drawable.ic_event;
                break;
            case 356:
                drawableResource =  R.drawable.ic_grievance_submission;
                break;
            case 357:
                drawableResource =  R.drawable.ic_grievance_status_check;
                break;
            case 302:
                drawableResource =  R.drawable.ic_dl_surrender_new;
                break;
            case 303:
                drawableResource =  R.drawable.ic_dl_history_sheet_new;
                break;
            case 304:
                drawableResource =  R.drawable.ic_ll_new_ll_for_expired_dl_new;
                break;
            case 301:
                drawableResource =  R.drawable.ic_license_badge_new;
                break;
            case 305:
                drawableResource =  R.drawable.ic_duplicate_llr_new;
                break;
            case 306:
                drawableResource =  R.drawable.ic_dl_change_of_address_new;
                break;
            case 307:
                drawableResource =  R.drawable.ic_ll_new_additon_class_new;
                break;
            case 309:
                drawableResource =  R.drawable.ic_police_noc;
                break;
            case 310:
                drawableResource =  R.drawable.ic_online_seva;
                break;
            case 313:
                drawableResource =  R.drawable.ic_change_of_address_rc;
                break;
            case 314:
                drawableResource =  R.drawable.ic_clearance_certificate;
                break;
            case 315:
                drawableResource =  R.drawable.ic_renewal_of_permit;
                break;
            case 316:
                drawableResource =  R.drawable.ic_duplicate_permit;
                break;
            case 317:
                drawableResource =  R.drawable.ic_new_permit;
                break;
            case 318:
                drawableResource =  R.drawable.ic_temporary_special_permit;
                break;
            case 322:
                drawableResource =  R.drawable.ic_check_your_land;
                break;
            case 324:
                drawableResource =  R.drawable.ic_transfer_of_ownership;
                break;
            case 333:
            case 336:
            case 339:
            case 342:
            case 138:
                drawableResource =  R.drawable.ic_pla_receipts;
                break;

            case 135:
            case 332:
            case 335:
            case 338:
            case 341:
                drawableResource =  R.drawable.ic_pla_statuscheck;
                break;

            case 136:
            case 331:
            case 334:
            case 337:
            case 340:
                drawableResource =  R.drawable.ic_pla_authentication;
                break;
            case 134 :
                drawableResource =  R.drawable.ic_pla_registration;
                break;

            case 359:
                drawableResource =  R.drawable.ic_non_availabillity_death_ghmc;
                break;
            case 360:
                drawableResource =  R.drawable.ic_non_availabillity_death_cdma;
                break;
            case 367:
            case 7773:
                drawableResource =  R.drawable.ic_god_sammakka_saralamma;
                break;
            case 175:
                drawableResource =  R.drawable.ic_god_badrakali;
                break;
            case 344:
                drawableResource =  R.drawable.ic_other_payments;
                break;
            case 213:
                drawableResource =  R.drawable.ic_t_sat;
                break;
            case 345:
                drawableResource =  R.drawable.ic_ghmc_trade_licence;
                break;
            case 365:
                drawableResource =  R.drawable.ic_ghmc_trade_licence;
                break;
            case 366:
            case 368:
                drawableResource =  R.drawable.ic_driving_lisence;
                break;
            case 358:
            case 362:
                drawableResource =  R.drawable.ic_god_lakshminarasimha;
                break;
            case 346:
                drawableResource =  R.drawable.ic_panchayatraj_mutation;
                break;
            case 348:
                drawableResource =  R.drawable.ic_missing_lost_doc;
                break;
            case 349:
                drawableResource =  R.drawable.ic_police_ioc;
                break;
            case 350:
                drawableResource =  R.drawable.ic_corrections_birth_certificate;
                break;
            case 2006:
                drawableResource =  R.drawable.ic_it_returns;
                break;
            case 113:
                drawableResource =  R.drawable.ic_it_returns;
                break;
            case 2003:
                drawableResource = R.drawable.ic_locators_;
                break;
            case 1014:
                drawableResource = R.drawable.ic_trscl;
                break;
            case 1015:
                drawableResource = R.drawable.ic_payments;
                break;
            case 2015:
                drawableResource = R.drawable.t_logo;
                break;
            case 4131:
                drawableResource = R.drawable.ic_god_rajarajeswari;
                break;
            case 3310:
                drawableResource = R.drawable.sri_ramalingeswara_swamy_temple;
                break;
            case 3311:
                drawableResource = R.drawable.kaleshwara_temple;
                break;
            case 7001:
                drawableResource = R.drawable.cmdonate;
                break;
            case 2014:
                drawableResource = R.drawable.t_logo;
                break;
            case 2009:
                drawableResource = R.drawable.ic_workers_welfare;
                break;
            case 363:
                drawableResource = R.drawable.ic_temple_hanuma;
                break;
            case 364:
                drawableResource = R.drawable.ic_temple_syp;
                break;
            case 308:
            case 323:
                drawableResource =  R.drawable.ic_god_badrachalam;
                break;
            case 347:
                drawableResource =  R.drawable.ic_aadhaar_logo;
                break;
            case 351:
                drawableResource =  R.drawable.ic_corrections_birth_certificate_cdma;
                break;
            case 352:
                drawableResource =  R.drawable.ic_child_name_inclusion_ghmc;
                break;
            case 353:
                drawableResource =  R.drawable.ic_child_name_inclusion_cdma;
                break;
            case 371:
                drawableResource =  R.drawable.ic_god_ganesh_temple;
                break;
            case 372:
                drawableResource =  R.drawable.bonalu;
                break;
            case 373:
                drawableResource =  R.drawable.bonalu;
                break;
            case 374:
                drawableResource =  R.drawable.ic_temple_syp;
                break;
            case 375:
                drawableResource =  R.drawable.ic_god_ganesh_temple;
                break;
            // Non-null ids with no case land here. This icon, not the t_logo set above, is what an
            // unknown service shows.
            default:
                drawableResource =  R.drawable.ic_home_bill_payments;

        }
        return drawableResource;
    }

    /**
     * Returns the FAQ query string for a service id as '&'-joined key=value pairs. It always
     * starts with rootSrvName=Srv_Rel, then has srvName and sometimes subSrvName. For example, 94
     * gives "rootSrvName=Srv_Rel&srvName=RTA&subSrvName=RTA_LL". Ids with no case give an empty
     * string.
     */
    public static String getFaqQueryString(Integer serviceId){
        // This initial value is always overwritten, either by a matching case or by the default
        // below.
        String faqQueryString = "";
        // Unlike getDrwableBasedOnID, there is no null check here. Passing null throws
        // NullPointerException when the switch unboxes serviceId, so callers must pass a non-null
        // id.
        switch (serviceId){
            case 9:
            case 94:
            case 95:
                // The same string also appears under 14, 195, 304, 305 and 307 below. An id
                // belongs to a group by the text it returns, not by which case block it sits in,
                // so these blocks can be merged or split without changing behaviour.
                faqQueryString = "rootSrvName=Srv_Rel&srvName=RTA&subSrvName=RTA_LL";
                break;
            case 10:
            case 13:
            case 91:
            case 92:
            case 93:
                // This text is repeated under 198 to 306 below. To change the DL query for every
                // DL id, both blocks need the same edit.
                faqQueryString = "rootSrvName=Srv_Rel&srvName=RTA&subSrvName=RTA_DL";
                break;
            case 14:
            case 195:
            case 304:
            case 305:
            case 307:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=RTA&subSrvName=RTA_LL";
                break;
            case 198:
            case 199:
            case  200:
            case 301:
            case 302:
            case 303:
            case 306:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=RTA&subSrvName=RTA_DL";
                break;
            case 138:
            case 326:
            case 327:
            case 331:
            case 334:
            case 337:
            case 340:
                // The Pensionar string is also returned for 134, 135 and 136 further down. 326 and
                // 327 are listed here as well, even though their icons come from a different set
                // than the pla_* ids.
                faqQueryString = "rootSrvName=Srv_Rel&srvName=Pensionar";
                break;
            case 110:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=RTA&subSrvName=QTaxPmt";
                break;
            case 96:
            case 97:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=TASK";
                break;
            case 148:
            case 149:
            case 371:
            case 373:
            case 363:
                // Bookings is returned from three separate blocks: this one, the 142 group and the
                // 23 group. Any change to the Bookings text needs all three updated.
                faqQueryString = "rootSrvName=Srv_Rel&srvName=Bookings";
                break;
            case 134:
            case 135:
            case 136:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=Pensionar";
                break;
            case 140:
            case 141:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=Police";
                break;
            case 142:
            case 143:
            case 364:
            case 372:
            case 367:
            case 374:
            case 144:
            case 145:
            case 375:
            case 151:
            case 308:
            case 323:
            case 7773:
            case 4131:
            case 146:
            case 183:
            case 147:
            case 150:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=Bookings";
                break;
            case 153:
            case 154:
            case 159:
            case 160:
            case 161:
            case 162:
            case 163:
            case 164:
            case 165:
            case 166:
            case 167:
            case 168:
            case 169:
            case 171:
            case 172:
            case 322:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=RegStamp";
                break;
            case 23:
            case 25:
            case 26:
            case 27:
            case 175:
            case 178:
            case 179:
            case 358:
            case 180:
            case 362:
            case 24:
            case 130:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=Bookings";
                break;
            case 16:
            case 173:
            case 20:
            case 17:
            case 19:
            case 33:
            case 21:
            case 36:
            case 176:
            case 352:
            case 182:
            case 309:
            case 360:
            case 63:
            case 64:
            case 351:
            case 353:
            case 181:
            case 62:
            case 359:
            case 6002:
            case 6003:
            case 6008:
            case 6009:
                // The 66 group below returns this same App_Cert_Cert string. Only 29, the 187 to
                // 190 ids and the land ids in the 174 group get different subSrvName values.
                faqQueryString = "rootSrvName=Srv_Rel&srvName=App_Cert&subSrvName=App_Cert_Cert";
                break;
            case 66:
            case 69:
            case 68:
            case 67:
            case 70:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=App_Cert&subSrvName=App_Cert_Cert";
                break;
            case 29:
            case 187:
            case 188:
            case 189:
            case 190:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=App_Cert&subSrvName=App_Cert_Other";
                break;
            case 174:
            case 18:
            case 22:
            case 196:
            case 30:
            case 28:
            case 35:
            case 38:
            case 39:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=App_Cert&subSrvName=App_Cert_Land";
                break;
            case 192:
            case 311:
                // 192/311 and 193/312 both return RtaFest, in separate blocks with the same text.
                faqQueryString = "rootSrvName=Srv_Rel&srvName=RtaFest";
                break;
            case 193:
            case 312:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=RtaFest";
                break;
            case 60:
            case 61:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=Banking";
                break;
            case 313:
            case 314:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=RTA&subSrvName=RTA_RC";
                break;
            case 320:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=dost";
                break;
            case 315:
            case 316:
            case 317:
            case 318:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=RTA&subSrvName=RTA_PERMIT";
                break;
            case 1014:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=TRSCL";
                break;
            case 1015:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=EAZYPAYPRO";
                break;
            // Any id not listed above, including ones that have their own icon, such as 80 or 201,
            // gets an empty query string.
            default:
                faqQueryString = "";
                break;
        }
        return faqQueryString;
    }

}
