/*
 * Decodes the server's answer to a permission check. The answer is a permission code and, whenever
 * that code is not 0, a title, subtitle, text and a list of buttons to show. The request-action
 * and response-permission codes are kept as constants beside it.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.utils.AppGenUtils;

import java.util.ArrayList;

public class GamePermissionData extends DataObject {

	public static final int REQEUST_ACTION_CHECK = 0;
	public static final int REQEUST_ACTION_BUY = 1;
	
	public static final int RESPONSE_PERMISSION_PERMIT = 0; 
	public static final int RESPONSE_PERMISSION_NEED_TICKET = 1;
	public static final int RESPONSE_PERMISSION_NEED_DIAMONDS = 2;
	public static final int RESPONSE_PERMISSION_NO_PERMIT = 3;
	public static final int RESPONSE_PERMISSION_PERMIT_WITH_MESSAGE = 4;
				  
		public int permission;
		public ButtonData[] buttons;
		public String text;
		public String title;
		public String subtitle;
		
		public GamePermissionData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception
		{
			super(st, prefix, ew);
			permission			= st.getKeyInt(prefix + "Permission", true);

			// For a code of 0, text, title, subtitle and buttons all stay null, so readers of
			// those fields have to check permission first.
			if(permission != 0){
				text				= st.getKeyString(prefix + "Text", true);
				text				= AppGenUtils.parseNewLine(text);
				title 				= st.getKeyString(prefix + "Title", true);
				title				= AppGenUtils.parseNewLine(title);
				subtitle			= st.getKeyString(prefix + "Subtitle", false);
				subtitle			= AppGenUtils.parseNewLine(subtitle);
				
				String key = prefix + "Buttons";
				// Buttons use a count key, then indexed prefixes with no dot before the index.
				// With prefix "P." and a count of 2, this reads "P.Buttons.~Count", then
				// "P.Buttons0." and "P.Buttons1.".
				int c = st.getKeyInt(key + "." + "~Count", true);
				ArrayList<ButtonData> buttonList = new ArrayList<ButtonData>();
				for (int i=0 ; i<c ; i++)
				{
					buttonList.add(new ButtonData(st, key+ i + "."));
				}
				buttons = buttonList.toArray(new ButtonData[buttonList.size()]);
			}
		}
		
		@Override
		public void toString(StringBuffer sb) {
			super.toString(sb);
			
			sb.append("title = " + title); sb.append("\n");
			sb.append("subtitle = " + subtitle); sb.append("\n");
			sb.append("text = " + text); sb.append("\n");
			sb.append("permission = " + permission); sb.append("\n");
			sb.append("----\n");
			
		}
}
