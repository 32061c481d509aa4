/*
 * Parses a match pop-up message from StringProtocol keys that are all built as prefix plus a fixed
 * name. The type field inherited from PopUpGenData is read once super returns and decides whether
 * the end-timer and buddy image keys are parsed. The constructor calls parseButtons last, and it
 * fills posBtn and negBtn from the indexed Buttons entries under the same prefix. toString appends
 * a debug dump after the inherited one.
 */
package com.telletia.dragonships.Data;

import com.telletia.dragonships.application.AppManager;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.ui.components.PopUpGenData;

public class MatchRequestData extends PopUpGenData {

	
	/**
	 * Type codes compared with the inherited type in the constructor; only FOUND and
	 * CHALLENGE_REQUEST get extra parsing there.
	 */
	public static final int MATCH_TYPE_SEARCHING = 10;
	public static final int MATCH_TYPE_FOUND = 11;
	public static final int MATCH_TYPE_WAITING = 12;
	public static final int MATCH_TYPE_REFUSED = 13;
	public static final int MATCH_TYPE_ERROR = 14;
	public static final int MATCH_TYPE_CHALLENGE_REQUEST = 15;
	public static final int MATCH_TYPE_CHALLENGE_REJECT = 16;
	public static final int MATCH_TYPE_WAITING_LOCAL = 17;
	public static final int MATCH_TYPE_GOODS = 18;
	
	public String buddyId;
	public String buddyName;			
	public String tableId;
	public int    tableCategory;
	
	public String redirectMessage;
    public String redirectAddress;
    public int    redirectPort;        
	public String buddyImageUrl;
	public long endTimerTime;
	public static final int RANK = 9;
    
	public ButtonData posBtn;
	public ButtonData negBtn;

	public MatchRequestData(StringProtocol sp, String prefix, EnumWrapperGen enumListRef) throws Exception {
		super(sp, prefix, enumListRef);
		buddyId = sp.getKeyString(prefix+"BuddyId", false);		
		switch (type) {
		case MATCH_TYPE_FOUND:        
			endTimerTime = sp.getKeyLong(prefix + "EndActionTime", true);
			// Adds the serverDeltaTime held by AppManager's DB to the parsed end time, so an end
			// time of 1000 with a delta of 50 is stored as 1050.
			endTimerTime += AppManager.getInstance().getDB().serverDeltaTime;
			// falls through: a found match also carries the buddy image
		case MATCH_TYPE_CHALLENGE_REQUEST:        
			buddyImageUrl  = sp.getKeyString(prefix + "BuddyImageURL", true);        			    
			break;		
		default:
			break;
		}
		buddyName = sp.getKeyString(prefix+"BuddyName", false);
		tableId = sp.getKeyString(prefix + "TableId", false);
		tableCategory = sp.getKeyInt(prefix + "TableCategory", false);
		redirectMessage = sp.getKeyString(prefix + "RedirectMessage", false); 
        redirectAddress  = sp.getKeyString(prefix + "Address", false);
        redirectPort     = sp.getKeyInt(prefix + "Port", false, -1);
        parseButtons(sp, prefix);
	}
	
	@Override
	protected void parseButtons(StringProtocol sp, String prefix) throws Exception {
		String prefixBtn = prefix + "Buttons";
		// The count sits at prefix + "Buttons.~Count", while the entries use "Buttons0." and
		// "Buttons1." with no dot before the index; for prefix "M." that gives "M.Buttons.~Count"
		// and "M.Buttons0.".
		int buttonsCount = sp.getKeyInt(prefixBtn + "."+ "~Count", true);
		// Exactly two buttons give a positive button and then a negative one; any other count
		// builds only negBtn from entry 0 and leaves posBtn null.
		switch (buttonsCount) {
		case 2:
			posBtn = new ButtonData(sp, prefixBtn + "0.", this);
			negBtn = new ButtonData(sp, prefixBtn + "1.", this);
			break;

		default:
			negBtn = new ButtonData(sp, prefixBtn + "0.", this);
			break;
		}
	}
	
	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("title = " + title);sb.append("\n");
		sb.append("subtitle = " + subtitle);sb.append("\n");
		sb.append("Message = " + message);sb.append("\n");

		sb.append("buddyId = " + buddyId);sb.append("\n");
		sb.append("tableId = " + tableId);sb.append("\n");
		
		sb.append("redirectMessage = " + redirectMessage);sb.append("\n");
		sb.append("address = " + redirectAddress);sb.append("\n");
		sb.append("port = " + redirectPort);sb.append("\n");
		sb.append("----\n");
	}
    
}
