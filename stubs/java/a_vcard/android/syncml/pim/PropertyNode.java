// Stand-in for the a_vcard library (a_vcard.android.syncml.pim): one vCard property.
package a_vcard.android.syncml.pim;

import android.content.ContentValues;

import java.util.List;
import java.util.Set;

public class PropertyNode {

	public String propName;
	public String propValue;

	/** Only the name and value are kept; the other parts are always null in this app. A null value becomes "". */
	public PropertyNode(String propName, String propValue, List<String> propValue_vector,
			byte[] propValue_bytes, ContentValues paramMap, Set<String> paramMap_TYPE,
			Set<String> propGroupSet) {
		// A null name stays null here, unlike a_vcard, which stores "".
		this.propName = propName;
		this.propValue = null == propValue ? "" : propValue;
	}
}
