package com.cyrera.moonlight.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ContactUtils {

    /**
     * 读取手机通讯录：每项为name和phone
     */
    public static ArrayList<Map<String, String>> getAllContacts(Context context) {
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            Map<String, String> contact = new LinkedHashMap<String, String>();
            contact.put("name", cursor.getString(0));
            contact.put("phone", cursor.getString(1));
            list.add(contact);
        }
        cursor.close();
        return list;
    }
}
