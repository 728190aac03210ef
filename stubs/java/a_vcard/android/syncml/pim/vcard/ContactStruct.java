// Stand-in for the a_vcard library (a_vcard.android.syncml.pim.vcard): one contact to compose.
package a_vcard.android.syncml.pim.vcard;

import a_vcard.android.syncml.pim.PropertyNode;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactStruct {

	public String name;
	/** Family, middle and given phonetic parts joined with no separator. */
	public String phoneticName;
	public byte[] photoBytes;
	public String photoType;

	final List<PhoneData> phoneList = new ArrayList<PhoneData>();
	final List<ContactMethod> contactmethodList = new ArrayList<ContactMethod>();
	final List<OrganizationData> organizationList = new ArrayList<OrganizationData>();
	final List<PropertyNode> extensionList = new ArrayList<PropertyNode>();

	static class PhoneData {
		int type;
		String data;
		String label;
	}

	static class ContactMethod {
		/** 1 e-mail, 2 postal, 3 IM (android.provider.Contacts KIND_*). */
		int kind;
		/** Email/StructuredPostal TYPE_*, or Im PROTOCOL_* for IM. */
		int type;
		String data;
		String label;
	}

	static class OrganizationData {
		int type;
		String companyName;
		String positionName;
	}

	/** Keeps only the digits and a leading '+'; a null number is skipped. 0 is the custom type (label used). */
	public void addPhone(int type, String data, String label, boolean isPrimary) {
		if (null == data) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		String trimmed = data.trim();
		for (int i = 0; i < trimmed.length(); i++) {
			char c = trimmed.charAt(i);
			if ((c >= '0' && c <= '9') || (c == '+' && sb.length() == 0)) {
				sb.append(c);
			}
		}
		// isPrimary is dropped here and in the other add methods, whereas a_vcard keeps it on each
		// entry.
		PhoneData phone = new PhoneData();
		phone.type = type;
		phone.data = sb.toString();
		phone.label = label;
		phoneList.add(phone);
	}

	public void addContactmethod(int kind, int type, String data, String label, boolean isPrimary) {
		ContactMethod method = new ContactMethod();
		method.kind = kind;
		method.type = type;
		method.data = data;
		method.label = label;
		contactmethodList.add(method);
	}

	public void addOrganization(int type, String companyName, String positionName, boolean isPrimary) {
		OrganizationData org = new OrganizationData();
		org.type = type;
		org.companyName = companyName;
		org.positionName = positionName;
		organizationList.add(org);
	}

	/** A node with an empty value is ignored. */
	public void addExtension(PropertyNode node) {
		if (null != node && !TextUtils.isEmpty(node.propValue)) {
			extensionList.add(node);
		}
	}
}
