package com.galbevel.gotservices.utils;

import android.content.Context;

import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.dto.ServiceDto;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class for Utils.
 */
public class Utils {

    /**
     * Method to save services list into services table.
     *
     * @param context {@link Context}
     * @param database {@link SQLiteDatabase}
     */
    public static void saveServiceListintoServicesTable(Context context,
                                                        SQLiteDatabase database) {
        // This call sits outside the try. Any exception raised while getting the DAO goes to the
        // caller instead of being logged and swallowed like the failures below.
        ServicesDao dao = ServicesDao.getInstance(context);
        // One try covers parsing and every save, so a single catch decides what happens to any
        // failure in either step.
        try {
            // This literal is the fixed seed for the services table, written through the DAO one
            // entry at a time. Entries with "parentId": null are top-level. Entries with
            // "parentId": 343 or 344 point at the ids 343 and 344 defined earlier in the same
            // list. Changing or removing those two ids leaves their children pointing at a parent
            // that this seed never writes.
            String servicesJson = "" +
                    "{\n" +
                    "    \"services\": [\n" +
                    "        {\n" +
                    "            \"id\": 1001,\n" +
                    "            \"name\": \"Applications & Certificates\",\n" +
                    "            \"description\": \"Descr\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"imagePath\": \"ic_home_applications_certificate\",\n" +
                    "            \"displayOrder\": 3,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"దరఖాస్తులు & ధృవీకరణ పత్రాలు\",\n" +
                    "            \"description_t\": \"\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 1002,\n" +
                    "            \"name\": \"Informational Services\",\n" +
                    "            \"description\": \"Descr\",\n" +
                    "            \"displayOrder\": 13,\n" +
                    "            \"parentId\": null,\n" +
                    "            \"imagePath\": \"ic_home_informational_services\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"సమాచార సేవలు\",\n" +
                    "            \"description_t\": \"\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 1003,\n" +
                    "            \"name\": \"Payments\",\n" +
                    "            \"displayOrder\": 4,\n" +
                    "            \"description\": \"Descr\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"imagePath\": \"ic_home_bill_payments\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"చెల్లింపులు\",\n" +
                    "            \"description_t\": \"\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 343,\n" +
                    "            \"name\": \"Bill Payments & Recharges\",\n" +
                    "            \"displayOrder\": -1,\n" +
                    "            \"description\": \"Descr\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"imagePath\": \"ic_home_bill_payments\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"బిల్లు  చెల్లింపులు & రీచార్జులు\",\n" +
                    "            \"description_t\": \"\",\n" +
                    "            \"visibility\": 0\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 344,\n" +
                    "            \"name\": \"Other Payments\",\n" +
                    "            \"displayOrder\": -1,\n" +
                    "            \"description\": \"Descr\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"imagePath\": \"ic_home_bill_payments\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"ఇతర చెల్లింపులు\",\n" +
                    "            \"description_t\": \"\",\n" +
                    "            \"visibility\": 0\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 1004,\n" +
                    "            \"name\": \"Tax\",\n" +
                    "            \"displayOrder\": 12,\n" +
                    "            \"description\": \"Descr\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"imagePath\": \"ic_home_tax\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"పన్నులు\",\n" +
                    "            \"description_t\": \"\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 1006,\n" +
                    "            \"name\": \"Transport Department - RTA\",\n" +
                    "            \"description\": \"Descr\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"displayOrder\": 8,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"రవాణా డిపార్ట్\u200cమెంట్ - ఆర్.టి.ఏ.\",\n" +
                    "            \"description_t\": \"\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 80,\n" +
                    "            \"name\": \"T Wallet\",\n" +
                    "            \"description\": \"Descr\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"displayOrder\": 11,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"టి వాలెట్\",\n" +
                    "            \"description_t\": \"\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 105,\n" +
                    "            \"name\": \"Weather\",\n" +
                    "            \"description\": \"Descr\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"displayOrder\": 15,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"వాతావరణం\",\n" +
                    "            \"description_t\": \"\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 1007,\n" +
                    "            \"name\": \"Bookings & Donations\",\n" +
                    "            \"description\": \"Descr\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"displayOrder\": 5,\n" +
                    "            \"imagePath\": \"ic_home_booking\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"బుకింగ్స్ & విరాళములు \",\n" +
                    "            \"description_t\": \"\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 1009,\n" +
                    "            \"name\": \"Others\",\n" +
                    "            \"description\": \"Descr\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"displayOrder\": 14,\n" +
                    "            \"imagePath\": \"ic_home_others\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"ఇతర సేవలు\",\n" +
                    "            \"description_t\": \"\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 8,\n" +
                    "            \"name\": \"Electricity\",\n" +
                    "            \"sub_title\": \"Electricity Bill Payment\",\n" +
                    "            \"sub_title_t\": \"విద్యుత్ బిల్లు చెల్లింపు\",\n" +
                    "            \"description\": \"You can now pay your electricity bills online here. You can pay bills for TSSPDCL also abbreviated as Telangana State Southern Power Distribution Company Limited.\",\n" +
                    "            \"parentId\": 343,\n" +
                    "            \"visibility\": 1,\n" +
                    "            \"displayOrder\": 1,\n" +
                    "            \"imagePath\": \"ic_electricity\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"విద్యుత్ \",\n" +
                    "            \"description_t\": \"మీరు టి.ఎస్.ఎస్.పి. డి.సి.ఎల్   కోసం బిల్లులను ఇక్కడ చెల్లించవచ్చు. టి.ఎస్.ఎస్.పి. డి.సి.ఎల్   తెలంగాణ స్టేట్ సదరన్ పవర్ డిస్ట్రిబ్యూషన్ కంపెనీ లిమిటెడ్ గా సంక్షిప్తీకరించబడినది.\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 53,\n" +
                    "            \"name\": \"Postpaid Mobile\",\n" +
                    "            \"sub_title\": \"Postpaid Mobile Bill Payment\",\n" +
                    "            \"sub_title_t\": \"పోస్ట్ -పెయిడ్ మొబైల్ బిల్లు చెల్లింపు\",\n" +
                    "            \"description\": \"This service enables you to pay your postpaid mobile bills online\",\n" +
                    "            \"parentId\": 343,\n" +
                    "            \"displayOrder\": 3,\n" +
                    "            \"imagePath\": \"ic_mobile\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"పోస్ట్ -పెయిడ్ మొబైల్\",\n" +
                    "            \"description_t\": \"ఈ సేవ ఆన్-లైన్లో మీ పోస్ట్-పెయిడ్ మొబె\u0c56ల్ బిల్లులను చెల్లించడానికి మిమ్మల్ని అనుమతిస్తుంది\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 4,\n" +
                    "            \"name\": \"WATER\",\n" +
                    "            \"sub_title\": \"Water Bill Payment\",\n" +
                    "            \"visibility\": 1,\n" +
                    "            \"sub_title_t\": \"నీటి బిల్ చెల్లింపు\",\n" +
                    "            \"description\": \"You can now pay your water bill online here for HMWSSB also abbreviated as Hyderabad Metropolitan Water Supply and Sewerage Board.\",\n" +
                    "            \"parentId\": 343,\n" +
                    "            \"displayOrder\": 2,\n" +
                    "            \"imagePath\": \"ic_water\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"వాటర్\",\n" +
                    "            \"description_t\": \"ఇప్పుడు మీరు HMWSSB కోసం మీ ఆన్లైన్ బిల్లును ఆన్లైన్లో చెల్లించవచ్చు. HMWSSB హైదరాబాద్ మెట్రోపాలిటన్ వాటర్ సప్లై అండ్ సేవర్జేజ్ బోర్డ్ గా సంక్షిప్తీకరించబడింది.\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 5,\n" +
                    "            \"name\": \"Internet\",\n" +
                    "            \"sub_title\": \"Internet Bill Payment\",\n" +
                    "            \"sub_title_t\": \"ఇంటర్నెట్  బిల్లు చెల్లింపు\",\n" +
                    "            \"description\": \"This service enables you to pay your internet bills online\",\n" +
                    "            \"parentId\": 343,\n" +
                    "            \"displayOrder\": 5,\n" +
                    "            \"imagePath\": \"ic_internet\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"ఇంటర్నెట్ \",\n" +
                    "            \"description_t\": \"ఈ సేవ  ఆన్-లైన్లో మీ ఇంటర్నెట్ బిల్లులను చెల్లించడానికి మిమ్మల్ని అనుమతిస్తుంది.\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 54,\n" +
                    "            \"name\": \"Landline\",\n" +
                    "            \"sub_title\": \"Landline Bill Payment\",\n" +
                    "            \"sub_title_t\": \"ల్యాండ్ లైను బిల్లు చెల్లింపు\",\n" +
                    "            \"description\": \"This service enables you to pay your landline bills online\",\n" +
                    "            \"parentId\": 343,\n" +
                    "            \"displayOrder\": 5,\n" +
                    "            \"imagePath\": \"ic_landline\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"ల్యాండ్ లైను\",\n" +
                    "            \"description_t\": \"ఈ సేవ ఆన్-లైన్లో మీ ల్యాండ్ లైన్ బిల్లులను చెల్లించడానికి మిమ్మల్ని అనుమతిస్తుంది.\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 40,\n" +
                    "            \"name\": \"Prepaid Mobile\",\n" +
                    "            \"sub_title\": \"Prepaid Mobile Recharge\",\n" +
                    "            \"sub_title_t\": \" ప్రీపెయిడ్ మొబె\u0c56ల్ రీచార్జి\",\n" +
                    "            \"description\": \"This service will help you do an instant recharge for a prepaid mobile number.\",\n" +
                    "            \"parentId\": 343,\n" +
                    "            \"displayOrder\": 6,\n" +
                    "            \"imagePath\": \"\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"ప్రీపెయిడ్ మొబైల్\",\n" +
                    "            \"description_t\": \"ప్రీపెయిడ్ మొబైల్ తక్షణ ఆన్లైన్ రీచార్జీ చేసుకోవడానికి ఈ సర్వీసు మీకు సహకరిస్తుంది.\",\n" +
                    "            \"visibility\": 0\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 42,\n" +
                    "            \"name\": \"DTH\",\n" +
                    "            \"sub_title\": \"DTH Recharge\",\n" +
                    "            \"sub_title_t\": \" డిటిహెచ్ రీచార్జీ\",\n" +
                    "            \"description\": \"This service will help you do an instant recharge for a DTH connection.\",\n" +
                    "            \"parentId\": 343,\n" +
                    "            \"displayOrder\": 8,\n" +
                    "            \"imagePath\": \"\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"డిటిహెచ్\",\n" +
                    "            \"description_t\": \"డిటిహెచ్ కనెక్షన్ తక్షణ ఆన్లైన్ రీచార్జీ చేయడానికి ఈ సర్వీసు సహకరిస్తుంది.\",\n" +
                    "            \"visibility\": 0\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 43,\n" +
                    "            \"name\": \"Data Card\",\n" +
                    "            \"sub_title\": \"Data Card Recharge\",\n" +
                    "            \"sub_title_t\": \"డేటా కార్డు రిచార్జీ\",\n" +
                    "            \"description\": \"This service will help you do an instant recharge for a data card.\",\n" +
                    "            \"parentId\": 343,\n" +
                    "            \"displayOrder\": 8,\n" +
                    "            \"imagePath\": \"\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"డేటా కార్డు\",\n" +
                    "            \"description_t\": \"మీ డాటా కార్డు తక్షణ ఆన్లైన్ రీచర్జీని చేసుకోవడానికి ఈ సర్వీసు సహకరిస్తుంది.\",\n" +
                    "            \"visibility\": 0\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 120,\n" +
                    "            \"name\": \"Challan Payments\",\n" +
                    "            \"sub_title\": \"Traffic Police Challan Payment\",\n" +
                    "            \"sub_title_t\": \"ట్రాఫిక్ పోలీస్ చలాన్ చెల్లింపు\",\n" +
                    "            \"description\": \"This service lets you pay all your pending Traffic Police Challans.\",\n" +
                    "            \"parentId\": 344,\n" +
                    "            \"displayOrder\": 1,\n" +
                    "            \"imagePath\": \"\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"చలాన్ చెల్లింపులు\",\n" +
                    "            \"description_t\": \"ఈ సేవ ద్వారా మీరు మీ మొత్తం పెండింగ్ ట్రాఫిక్ పోలీస్ చలాన్ లు చెల్లించగలరు.\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 121,\n" +
                    "            \"name\": \"R-AIM\",\n" +
                    "            \"description\": \"Descr\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"imagePath\": \"ic_home_applications_certificate\",\n" +
                    "            \"displayOrder\": -1,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"R-AIM\",\n" +
                    "            \"visibility\": 0,\n" +
                    "            \"description_t\": \"\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 127,\n" +
                    "            \"name\": \"Gatepass\",\n" +
                    "            \"description\": \"Gatepass\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"imagePath\": \"ic_gatepass\",\n" +
                    "            \"displayOrder\": 0,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"ప్రవేశ అనుమతి\",\n" +
                    "            \"visibility\": 0,\n" +
                    "            \"description_t\": \"\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 320,\n" +
                    "            \"name\": \"DOST Authentication\",\n" +
                    "            \"desc_e\": \"Successful TSBIE Inter passed out students can register in Degree Online Services, Telangana (DOST) through this service. After authentication, the candidate can visit DOST website (https://dost.cgg.gov.in) for further steps in UG Degree admissions process.\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"displayOrder\": 1,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"దోస్త్ ధృవీకరణ\",\n" +
                    "            \"desc_t\": \"ఈ సేవ ద్వారా టిఎస్\u200cబిఐఇ ఇంటర్ విజయవంతంగా ఉత్తీర్ణత సాధించిన విద్యార్థులు డిగ్రీ ఆన్\u200cలైన్ సర్వీసెస్, తెలంగాణ (దోస్త్) లో నమోదు చేసుకోవచ్చు. ధ్రువీకరణ పొందిన తరువాత, అభ్యర్థి UG డిగ్రీ ప్రవేశ ప్రక్రియలో తదుపరి దశల కోసం దోస్త్ వెబ్\u200cసైట్\u200cను (https://dost.cgg.gov.in) సందర్శించవచ్చు.\",\n" +
                    "            \"visibility\": 1\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 133,\n" +
                    "            \"name_e\": \"Pensioner Life Authentication\",\n" +
                    "            \"name\": \"Pensioner Life Authentication\",\n" +
                    "            \"desc_e\": \"Pensioners of different departments would be able to perform life authentication on the app through this section in order to avail pension without actually visiting the respective Pension office and submitting the life certificate.\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"imagePath\": \"ic_gatepass\",\n" +
                    "            \"displayOrder\": 6,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"ఫింఛనుదారు జీవన ధృవీకరణ\",\n" +
                    "            \"visibility\": 1,\n" +
                    "            \"desc_t\": \"వివిధ డిపార్ట్మెంట్ లు యొక్క ఫింఛనుదారులు పెన్షన్ పొందేందుకు ఫింఛనుదారు జీవన ధృవీకరణ ప్రక్రియ టి యాప్  లోనే పూర్తి చేయగలరు. ఫింఛనుదారులు సంబంధిత పెన్షన్ కార్యాలయం సందర్శించి జీవన ప్రమాణపత్రాన్ని సమర్పించనవసరం లేదు.\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 152,\n" +
                    "            \"name_e\": \"Registration & Stamps\",\n" +
                    "            \"name\": \"Registration & Stamps\",\n" +
                    "            \"desc_e\": \"This module is mainly for sale of NJ Stamp papers, Special adhesives and such other specific value items. Hence along with general details like Name and phone no, three more selections are to be done like Type of Stamps/Adhesives, value and quantity. For example One may require different value NJ stamp papers at a time also. Therefore, if one selects NJ stamp papers, all the three value rows should pop up along with editable field of quantity required.\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"imagePath\": \"ic_gatepass\",\n" +
                    "            \"displayOrder\": 7,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"రిజిస్ట్రేషన్ & స్టాంపులు\",\n" +
                    "            \"visibility\": 1,\n" +
                    "            \"desc_t\": \"ఈ మాడ్యూల్ లో  ప్రధానంగా NJ స్టాంప్ పత్రాలు, ప్రత్యేక సంసంజనాలు మరియు ఇతర నిర్దిష్ట విలువ వస్తువుల అమ్మకం చేయవచ్చు . అందువల్ల పేరు మరియు ఫోన్ నంబర్ వంటి సాధారణ వివరాలతోపాటు, స్టాంపులు / సంసంజనాలు, విలువ మరియు పరిమాణాల రకం వంటి మూడు ఎంపికలను పూర్తి చేయాలి. ఉదాహరణకు ఒక సమయంలో వివిధ విలువ NJ స్టాంపు పత్రాలు కూడా అవసరమవుతాయి. అందువల్ల, NJ స్టాంపు పత్రాలను ఎంచుకున్నట్లయితే, పరిమాణం యొక్క మూడు విలువ వరుసలు అవసరమైన సవరణ ఫీల్డ్ పాటు  పాపప్ చేయాలి.\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 139,\n" +
                    "            \"name\": \"Police \",\n" +
                    "            \"desc_e\": \" This service helps the citizens to know the current status of the Petition filed in the Police Station. \",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"imagePath\": \"policebatch\",\n" +
                    "            \"displayOrder\": 10,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"పోలీస్ \",\n" +
                    "            \"visibility\": 1,\n" +
                    "            \"desc_t\": \"పోలీస్ స్టేషన్ లో దాఖలు చేసిన పిటిషన్ యొక్క ప్రస్తుత స్థితిని పౌరులు తెలుసుకునేందుకు ఈ సేవ ఉపయోగపడుతుంది. \"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 157,\n" +
                    "            \"name\": \"Economic Welfare Schemes\",\n" +
                    "            \"name_e\": \"Economic Welfare Schemes\",\n" +
                    "            \"name_t\": \"ఆర్థిక సంక్షేమ పథకాలు\",\n" +
                    "            \"sub_title\": \"\",\n" +
                    "            \"sub_title_t\": \"\",\n" +
                    "            \"desc_e\": \"Citizens of Telangana would be able to apply for Aasara pension welfare scheme through this service.\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"displayOrder\": 8,\n" +
                    "            \"imagePath\": \"\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"desc_t\": \"తెలంగాణా పౌరులు ఈ సేవ ద్వారా ఆసరా పెన్షన్ సంక్షేమ పథకానికి దరఖాస్తు చేసుకోవచ్చు.\",\n" +
                    "            \"visibility\": 0\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 184,\n" +
                    "            \"name\": \"Aadhaar Slot Booking \",\n" +
                    "            \"desc_e\": \"  Users would be able to book or cancel the time slots at Aadhaar Govt. centers for enrolling Aadhaar services.\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"displayOrder\": 8,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"ఆధార్ నమోదు సేవలు\",\n" +
                    "            \"visibility\": 1,\n" +
                    "            \"desc_t\": \"వినియోగదారులు ఆధార్ ప్రభుత్వ కేంద్రంలో సమయ స్లాట్లను బుక్ లేదా రద్దు చేసుకోవచ్చు. \"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 300,\n" +
                    "            \"name\": \"Digital Pass COVID-19\",\n" +
                    "            \"desc_e\": \"Citizens can apply for Digital pass to travel on road in case of essential services through this service during COVID-19 lockdown.\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"displayOrder\": -1,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"డిజిటల్ పాస్ COVID-19\",\n" +
                    "            \"desc_t\": \"COVID-19 లాక్-డౌన్ సమయంలో పౌరులు ఈ సేవ ద్వారా అవసరమైన సేవల విషయంలో రోడ్డు మీద ప్రయాణించడానికి డిజిటల్ పాస్ కోసం దరఖాస్తు చేసుకోవచ్చు.\",\n" +
                    "            \"visibility\": 0\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 1011,\n" +
                    "            \"name\": \"Dharani Grievance\",\n" +
                    "            \"desc_e\": \"Citizens of Telangana can raise the grievance related to Dharani services and can further check the status of the respective grievances through this section.\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"displayOrder\": 15,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"ధరణి గ్రీవెన్స్ (ధరణి ఫిర్యాదులు)\",\n" +
                    "            \"desc_t\": \"తెలంగాణ పౌరులు ఈ విభాగం ద్వారా ధరణి సేవలకు సంబంధించిన ఫిర్యాదులను నమోదు చేయవచ్చు మరియు  సంబంధిత గ్రీవెన్స్ స్థితిని తెలుసుకోవచ్చు.\",\n" +
                    "            \"visibility\": 0\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 1012,\n" +
                    "            \"name\": \"International Bookings & Donations\",\n" +
                    "            \"desc_e\": \"This service is exclusively for international users to make donations for different temples.\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"displayOrder\": 1,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"అంతర్జాతీయ బుకింగ్\u200cలు & విరాళాలు\",\n" +
                    "            \"desc_t\": \"ఈ సేవ ద్వారా అంతర్జాతీయ వినియోగదారులు వివిధ దేవాలయాల కోసం విరాళాలు చెల్లించవచ్చు.\",\n" +
                    "            \"resident\": \"NRI\",\n" +
                    "            \"visibility\": 1\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 1014,\n" +
                    "            \"name\": \"TRSCL\",\n" +
                    "            \"desc_e\": \"Telangana Rajiv Swagruha Corporation Ltd\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"displayOrder\": -1,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"టి.ఆర్.ఎస్.సి.ఎల్\",\n" +
                    "            \"desc_t\": \"తెలంగాణ రాజీవ్ స్వగృహ కార్పొరేషన్ లిమిటెడ్.\",\n" +
                    "            \"visibility\": 0\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 1015,\n" +
                    "            \"name\": \"EAZY PAY PRO\",\n" +
                    "            \"desc_e\": \"EazyPay Pro Test\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"displayOrder\": 17,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"EAZY PAY PRO\",\n" +
                    "            \"desc_t\": \"EazyPay Pro Test\",\n" +
                    "            \"visibility\": 0\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 7001,\n" +
                    "            \"name\": \"Chief Minister Relief Fund\",\n" +
                    "            \"description\": \"Descr\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"imagePath\": \"donation_icon\",\n" +
                    "            \"displayOrder\": 2,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"దరఖాస్తులు & ధృవీకరణ పత్రాలు\",\n" +
                    "            \"visibility\": 1\",\n" +
                    "            \"description_t\": \"\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 1013,\n" +
                    "            \"name\": \"Know Your ID\",\n" +
                    "            \"description\": \"This service helps to know your Driving License ID as per demographic data like Name,Father Name and Live Facial Image.\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"displayOrder\": 15,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"మీ IDని తెలుసుకోండి\",\n" +
                    "            \"description_t\": \"పేరు, తండ్రి పేరు మరియు ప్రత్యక్ష ముఖ చిత్రం వంటి డెమోగ్రాఫిక్ డేటా ప్రకారం మీ డ్రైవింగ్ లైసెన్స్ ను తెలుసుకోవడానికి ఈ సేవ సహాయపడుతుంది\",\n" +
                    "            \"visibility\": 0\n" +
                    "        }\n" +
                    "    ]\n" +
                    "}";
            // The whole literal is parsed here before anything is saved. A syntax error anywhere
            // in it throws at this point, and then not a single entry reaches the table.
            JSONObject jsonObject = new JSONObject(servicesJson);
            // If the top-level "services" key is missing, nothing is saved and nothing is logged.
            // The method simply returns.
            if (jsonObject.has("services")) {
                // getJSONArray throws if "services" holds something other than an array. That
                // exception lands in the catch below, with nothing saved.
                JSONArray jsonArray = jsonObject.getJSONArray("services");
                // An empty array writes nothing. The loop below would also do nothing for a length
                // of 0, so this check does not change the outcome.
                if (jsonArray.length() > 0) {
                    // The length is read again on every pass. The array is never modified inside
                    // the loop, so the bound stays fixed.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each entry is parsed and saved on its own, in array order, and each save
                        // gets the caller's database. A failure part way through leaves the
                        // earlier entries saved and skips the rest. This method never opens a
                        // transaction or rolls back, so a partial seed stays in place. The cast
                        // throws ClassCastException if an element is not a JSON object. That
                        // exception is caught below just like a parse failure, so one bad element
                        // silently drops every entry after it.
                        dao.save(ServiceDto.parse(((JSONObject) jsonArray.get(i))), database);
                    }

                }
            }
        } catch (Exception e) {
            // Every failure is logged and then swallowed: malformed JSON, a missing array, a
            // non-object element, or an exception from parse or save. The method still returns
            // normally, so the caller cannot tell whether all, some or none of the entries were
            // written.
            TraceUtils.logException(e);
        }
    }

}
