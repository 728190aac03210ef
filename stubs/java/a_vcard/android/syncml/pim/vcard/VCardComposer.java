// Stand-in for the a_vcard library (a_vcard.android.syncml.pim.vcard): writes a ContactStruct as vCard text.
package a_vcard.android.syncml.pim.vcard;

import a_vcard.android.syncml.pim.PropertyNode;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Version 1 gives vCard 2.1 with CRLF line ends, version 2 gives vCard 3.0 with LF line ends and
 * TYPE= parameters. Every part the struct holds is written: phones, e-mails, addresses,
 * organizations, IM, the extension properties (URL, NOTE), the phonetic name and the photo.
 */
public class VCardComposer {

	public static final int VERSION_VCARD21_INT = 1;
	public static final int VERSION_VCARD30_INT = 2;

	/** By Im.PROTOCOL_* 0..8. */
	private static final String[] IM_PROPS = { "X-AIM", "X-MSN", "X-YAHOO", "X-SKYPE-USERNAME", "X-QQ",
			"X-GOOGLE-TALK", "X-ICQ", "X-JABBER", "X-NETMEETING" };
	private static final String TEL_TYPES = ",PREF,WORK,HOME,VOICE,FAX,MSG,CELL,PAGER,BBS,MODEM,CAR,ISDN,VIDEO,";
	private static final int PHOTO_LINE = 72;

	private StringBuilder mResult;
	private boolean mIsV30;
	private String mNewline;

	public VCardComposer() {
	}

	public String createVCard(ContactStruct struct, int version) throws VCardException {
		if (version != VERSION_VCARD21_INT && version != VERSION_VCARD30_INT) {
			throw new VCardException("version not match VCARD21 or VCARD30.");
		}
		if (TextUtils.isEmpty(struct.name)) {
			throw new VCardException("struct.name is empty.");
		}
		mIsV30 = version == VERSION_VCARD30_INT;
		mNewline = mIsV30 ? "\n" : "\r\n";
		mResult = new StringBuilder();

		append("BEGIN", null, "VCARD");
		append("VERSION", null, mIsV30 ? "3.0" : "2.1");
		append("FN", null, text(struct.name));
		append("N", null, text(struct.name));
		for (ContactStruct.PhoneData phone : struct.phoneList) {
			append("TEL", phoneTypes(phone.type, phone.label), phone.data);
		}
		for (ContactStruct.ContactMethod m : struct.contactmethodList) {
			if (m.kind == 1) {
				append("EMAIL", m.type == 1 ? "HOME" : m.type == 2 ? "WORK" : "INTERNET", text(m.data));
			}
		}
		for (ContactStruct.ContactMethod m : struct.contactmethodList) {
			if (m.kind == 2 && !TextUtils.isEmpty(m.data)) {
				append("ADR", m.type == 1 ? "HOME" : m.type == 2 ? "WORK" : "POSTAL", ";;" + text(m.data) + ";;;;");
			}
		}
		for (ContactStruct.OrganizationData org : struct.organizationList) {
			append("ORG", null, text(org.companyName));
			append("TITLE", null, text(org.positionName));
		}
		for (ContactStruct.ContactMethod m : struct.contactmethodList) {
			if (m.kind == 3) {
				String prop = null;
				if (m.type >= 0 && m.type < IM_PROPS.length) {
					prop = IM_PROPS[m.type];
				} else if (m.type == -1 && !TextUtils.isEmpty(m.label)) {
					prop = "X-" + m.label.trim().toUpperCase(Locale.US);
				}
				if (null != prop) {
					append(prop, null, text(m.data));
				}
			}
		}
		for (PropertyNode node : struct.extensionList) {
			append(node.propName, null, "URL".equals(node.propName) ? node.propValue : text(node.propValue));
		}
		append("SORT-STRING", null, text(struct.phoneticName));
		appendPhoto(struct);
		append("END", null, "VCARD");
		return mResult.toString();
	}

	/** 1 HOME, 2 CELL, 3 WORK, 4 WORK;FAX, 5 HOME;FAX, 6 PAGER, 7 X-OTHER, 0 the label, others VOICE. */
	private static String phoneTypes(int type, String label) {
		switch (type) {
		case 1: return "HOME";
		case 2: return "CELL";
		case 3: return "WORK";
		case 4: return "WORK;FAX";
		case 5: return "HOME;FAX";
		case 6: return "PAGER";
		case 7: return "X-OTHER";
		case 0:
			if (!TextUtils.isEmpty(label)) {
				String upper = label.trim().toUpperCase(Locale.US);
				return TEL_TYPES.contains("," + upper + ",") ? upper : "X-" + upper;
			}
			return "VOICE";
		default: return "VOICE";
		}
	}

	/** Escapes a text value: 3.0 escapes \ ; , and line breaks, 2.1 only ';' (line breaks go quoted-printable). */
	private String text(String raw) {
		if (TextUtils.isEmpty(raw)) {
			return raw;
		}
		if (mIsV30) {
			return raw.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
					.replace("\r\n", "\\n").replace("\n", "\\n").replace("\r", "\\n");
		}
		return raw.replace(";", "\\;");
	}

	/** One "NAME;TYPES:value" line; nothing for an empty value. */
	private void append(String name, String types, String value) {
		if (TextUtils.isEmpty(value)) {
			return;
		}
		mResult.append(name);
		if (null != types) {
			for (String type : types.split(";")) {
				mResult.append(mIsV30 ? ";TYPE=" : ";").append(type);
			}
		}
		if (!mIsV30 && (value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0)) {
			mResult.append(";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8");
			value = quotedPrintable(value);
		}
		mResult.append(':').append(value).append(mNewline);
	}

	private static String quotedPrintable(String value) {
		StringBuilder sb = new StringBuilder();
		for (byte b : value.replace("\r\n", "\n").replace("\n", "\r\n").getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			if (c >= 33 && c <= 126 && c != '=' || c == ' ') {
				sb.append((char) c);
			} else {
				sb.append('=').append(String.format("%02X", c));
			}
		}
		return sb.toString();
	}

	/** The header line, then the Base64 on folded continuation lines; 2.1 ends it with an empty line. */
	private void appendPhoto(ContactStruct struct) {
		if (null == struct.photoBytes || struct.photoBytes.length == 0) {
			return;
		}
		String type = TextUtils.isEmpty(struct.photoType) ? "JPEG" : struct.photoType;
		mResult.append("PHOTO;ENCODING=").append(mIsV30 ? "b" : "BASE64").append(";TYPE=").append(type).append(':')
				.append(mNewline);
		String data = Base64.encodeToString(struct.photoBytes, Base64.NO_WRAP);
		for (int i = 0; i < data.length(); i += PHOTO_LINE) {
			mResult.append(' ').append(data, i, Math.min(data.length(), i + PHOTO_LINE)).append(mNewline);
		}
		if (!mIsV30) {
			mResult.append(mNewline);
		}
	}
}
