/*
 * Reads one payment option from StringProtocol keys built as the given prefix plus a field name,
 * and writes part of it to a StringBuffer for debug output. The constructor reads the shared
 * fields first, then uses the numeric code to choose which extra keys to read. URI and
 * CurrencySymbol fall back to an empty string, CreditsAmount to 0 and BestValue to false when the
 * message lacks them.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class PaymentOptionData extends DataObject {
	
	public int code;

	public String text;
	
	public String bonus;
	
	public String uri;
	
	public float amount;
	
	public String currencySymbol;
	
	public long creditsAmount;
	
	public String iconUrl;
	
	public boolean bestValue;
	
	/** Code - 1,2,3 */
	public String description;
	
	/** Code - 3 */
	public int quantity;
	
	/** Code - 4,7 */
	public int productId;
	
	

	public PaymentOptionData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
		super(st, prefix, ew);
		
		code = st.getKeyInt(prefix + "Code", true);
		text = st.getKeyString(prefix + "Text", true);
		bonus = st.getKeyString(prefix +"Bonus", false);
		uri = st.getKeyString(prefix + "URI", false, "");
		amount = st.getKeyFloat(prefix + "Amount", true);
		currencySymbol = st.getKeyString(prefix + "CurrencySymbol", false, "");
		creditsAmount = st.getKeyLong(prefix + "CreditsAmount", false, 0L);
		iconUrl = st.getKeyString(prefix +"IconURL", false);
		bestValue = st.getKeyBoolean(prefix +"BestValue", false, false);
		
		// Codes 1 and 2 read Description, code 3 reads Quantity and then Description, and codes 4
		// and 7 read ProductId; any other code reads nothing more, so description stays null and
		// quantity and productId stay 0.
		switch (code) {
		case 1:
		case 2:
			description = st.getKeyString(prefix + "Description", true);
			break;
		case 3:
			quantity = st.getKeyInt(prefix + "Quantity", true);
			description = st.getKeyString(prefix + "Description", true);
			break;
		case 4:
			productId = st.getKeyInt(prefix + "ProductId", true);
			break;
		case 7: // like type 4
			productId = st.getKeyInt(prefix +"ProductId", true);
			break;
			
		default:
			break;
		}
	}

	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);

		// Only text, code, amount, currencySymbol, description, bonus, uri and productId are
		// written; creditsAmount, iconUrl, bestValue and quantity are left out of this output.
		sb.append("text = " + text);
		sb.append("\n");

		sb.append("code = " + code);
		sb.append("\n");
		
		sb.append("amount = " + amount);
		sb.append("\n");
		
		sb.append("currencySymbol = " + currencySymbol);
		sb.append("\n");
		
		sb.append("description = " + description);
		sb.append("\n");
		
		sb.append("bonus = " + bonus);
		sb.append("\n");
		
		sb.append("uri = " + uri);
		sb.append("\n");
		
		sb.append("productId = " + productId);
		sb.append("\n");

		sb.append("----\n");

	}
}
