/*
 * Maps contact detail type codes to display labels and opens the dial, message, mail and
 * save-contact screens. Each category pairs an int array of codes with a string-resource-name
 * array of the same index order. All the per-category getters feed the shared getLabel, which
 * returns the stored custom label for the custom code, or else looks up the string resource by
 * name through MRes. The intent helpers all go through start, which adds the new-task flag before
 * launching, and the lookup methods forward to ContactHelper.
 */
package com.mellenia.android.backup.db.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.android.common.MRes;
import com.mellenia.android.backup.bean.contact.ContactBean;

/**
 * The contact detail types: parallel arrays of string-resource names and ContactsContract type
 * values (the custom entry is 0, or -1 for IM), their labels, and the call/message/mail intents.
 */
public class ContactTypeLabels {
    /**
     * phoneTypes[i] is labelled by phoneKeys[i], so both arrays must keep the same length and
     * order; the same pairing holds for every array pair below.
     */
    public static final int[] phoneTypes = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };
    public static final String[] phoneKeys = { "phone_type_custom", "phone_type_home", "phone_type_mobile",
            "phone_type_work", "phone_type_fax_work", "phone_type_fax_home", "phone_type_pager", "phone_type_other",
            "phone_type_callback", "phone_type_car", "phone_type_company_main", "phone_type_isdn", "phone_type_main",
            "phone_type_other_fax", "phone_type_radio", "phone_type_telex", "phone_type_tty_tdd",
            "phone_type_work_mobile", "phone_type_work_pager", "phone_type_assistant", "phone_type_mms" };

    public static final int[] EMAIL_TYPES = { 0, 1, 2, 3, 4 };
    public static final String[] EMAIL_TYPE_NAMES = { "email_type_custom", "email_type_home", "email_type_work",
            "email_type_other", "email_type_mobile" };

    /**
     * IM protocols start at 0 for AIM, so the custom entry uses -1 here instead of 0.
     */
    public static final int[] IM_PROTOCOLS = { -1, 0, 1, 2, 3, 4, 5, 6, 7, 8 };
    public static final String[] IM_PROTOCOL_NAMES = { "im_protocol_custom", "im_protocol_aim", "im_protocol_msn",
            "im_protocol_yahoo", "im_protocol_skype", "im_protocol_qq", "im_protocol_google_talk", "im_protocol_icq",
            "im_protocol_jabber", "im_protocol_netmeeting" };

    public static final int[] EVENT_TYPES = { 0, 1, 2, 3 };
    public static final String[] EVENT_TYPE_NAMES = { "event_type_custom", "event_type_anniversary", "event_type_other",
            "event_type_birthday" };

    public static final int[] nicknameTypes = { 0, 1, 2, 3, 4, 5 };
    public static final String[] nicknameKeys = { "nickname_type_custom", "nickname_type_default",
            "nickname_type_other_name", "nickname_type_maiden_name", "nickname_type_short_name", "nickname_type_initials" };

    public static final int[] organizationTypes = { 0, 1, 2 };
    public static final String[] organizationKeys = { "organization_type_custom", "organization_type_work",
            "organization_type_other" };

    public static final int[] postalTypes = { 0, 1, 2, 3 };
    public static final String[] postalKeys = { "postal_type_custom", "postal_type_home", "postal_type_work",
            "postal_type_other" };

    public static final int[] relationTypes = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 };
    public static final String[] relationKeys = { "relation_type_custom", "relation_type_assistant",
            "relation_type_brother", "relation_type_child", "relation_type_domestic_partner", "relation_type_father",
            "relation_type_friend", "relation_type_manager", "relation_type_mother", "relation_type_parent",
            "relation_type_partner", "relation_type_referred_by", "relation_type_relative", "relation_type_sister",
            "relation_type_spouse" };

    // website
    public static final int[] labelTypes = { 0, 1, 2, 3, 4, 5, 6, 7 };
    public static final String[] labelKeys = { "website_type_custom", "website_type_homepage", "website_type_blog",
            "website_type_profile", "website_type_home", "website_type_work", "website_type_ftp", "website_type_other" };

    /************************************************************************************************************************************
     * Labels
     ***********************************************************************************************************************************/
    public static boolean hasCustomLabel(int type) {
        // Only code 0 counts as custom, so the IM custom protocol -1 returns false here.
        return type == 0;
    }

    public static String getPhoneLabel(Context context, int type, String label) {
        return getLabel(context, phoneTypes, phoneKeys, 0, type, label);
    }

    public static String getEmailLabel(Context context, int type, String label) {
        return getLabel(context, EMAIL_TYPES, EMAIL_TYPE_NAMES, 0, type, label);
    }

    public static String getNicknameLabel(Context context, int type, String label) {
        return getLabel(context, nicknameTypes, nicknameKeys, 0, type, label);
    }

    public static String getOrganizationLabel(Context context, int type, String label) {
        return getLabel(context, organizationTypes, organizationKeys, 0, type, label);
    }

    public static String getPostalLabel(Context context, int type, String label) {
        return getLabel(context, postalTypes, postalKeys, 0, type, label);
    }

    public static String getRelationLabel(Context context, int type, String label) {
        return getLabel(context, relationTypes, relationKeys, 0, type, label);
    }

    public static String getTypeLabel(Context context, int type, String label) {
        return getLabel(context, labelTypes, labelKeys, 0, type, label);
    }

    public static String getImLabel(Context context, int protocol, String custom) {
        // The only getter that passes -1 as the custom code, which matches IM_PROTOCOLS.
        return getLabel(context, IM_PROTOCOLS, IM_PROTOCOL_NAMES, -1, protocol, custom);
    }

    // The custom label for the custom type when it is set, else the app string of the type ("" if none).
    private static String getLabel(Context context, int[] types, String[] keys, int customType, int type, String label) {
        // The stored label wins only for the custom code. Phone type 0 with "Gym" returns "Gym".
        // Type 0 with an empty label falls through to the phone_type_custom string. Type 2 with
        // "Gym" ignores the label and returns the phone_type_mobile string.
        if (type == customType && !TextUtils.isEmpty(label)) return label;
        // A linear scan, because the codes are matched by value and not used as indexes; this
        // matters for IM, where code -1 sits at index 0. An unknown code such as 99 matches
        // nothing and ends at the empty string.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == type) {
                int id = MRes.getId(context, "string", keys[i]);
                // An id of 0 is treated as no such string resource, so a missing name gives ""
                // instead of throwing.
                return id != 0 ? context.getString(id) : "";
            }
        }
        return "";
    }

    /************************************************************************************************************************************
     * Intents (views pass their own context, so each starts a new task)
     ***********************************************************************************************************************************/
    public static void callNumber(Context context, CharSequence number) {
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", String.valueOf(number), null)));
    }

    public static void call(Context context, CharSequence number) {
        // Same as callNumber, so it also only opens the dialer rather than dialling.
        callNumber(context, number);
    }

    public static void sendMessage(Context context, CharSequence number) {
        // SENDTO with an smsto URI opens a messaging app addressed to the number.
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", String.valueOf(number), null)));
    }

    public static void sendEmail(Context context, CharSequence address) {
        // SENDTO with a mailto URI opens a mail app addressed to the given address.
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", String.valueOf(address), null)));
    }

    public static void saveContact(Context context, CharSequence number) {
        // INSERT_OR_EDIT lets the user choose between a new contact and an existing one; the PHONE
        // extra pre-fills the number in either case.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // The new-task flag is needed to start an activity from a Context that is not an Activity;
        // without it startActivity throws there. If no app handles the intent, the
        // ActivityNotFoundException reaches the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /************************************************************************************************************************************
     * Lookup
     ***********************************************************************************************************************************/
    public static ContactBean getContactByNumber(Context context, String number) {
        // Returns the same result as findContactByNumber below; both forward to ContactHelper.
        return ContactHelper.findContactByNumber(context, number);
    }

    public static ContactBean findContactByNumber(Context context, String number) {
        return ContactHelper.findContactByNumber(context, number);
    }
}
