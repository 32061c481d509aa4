package com.telletia.infra.protocol.dataobjects;

import android.app.Activity;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.logic.Action;

/**
 * A popup button: its label and what a click does. The action is either given directly, or
 * named by actionType (ButtonActions here with macroClassType 1; subclasses add their own names
 * with another macroClassType) and built by getAction when clicked.
 */
public class ButtonGenData extends DataObject {

	public enum ButtonActions {
		Exit,
		Screen,
		CloseScreen
	}

	public static final int					MACRO_CLASS_TYPE_GEN	= 1;

	public String							text;
	public String							param1;
	public Enum<?>							actionType;
	public int								macroClassType;
	protected Action						action;

	/**
	 * Reads "Action" and "Text" (required) and "Param1" (optional). An unknown action name leaves
	 * actionType null, so the button only closes its popup.
	 */
	public ButtonGenData( StringProtocol st, String prefix ) throws Exception {
		super(st, prefix, null);

		String actionName = st.getKeyString( prefix + "Action", true );
		text = st.getKeyString( prefix + "Text", true );
		param1 = st.getKeyString( prefix + "Param1", false );
		actionType = setActionAndMacroType( actionName );
	}

	public ButtonGenData( Action action, String text, String param1 ) {
		this.action = action;
		this.text = text;
		this.param1 = param1;
	}

	public ButtonGenData( Enum<?> actionType, int macroClassType, String text ) {
		this.actionType = actionType;
		this.macroClassType = macroClassType;
		this.text = text;
	}

	/**
	 * Returns the ButtonActions constant with this name and sets macroClassType, or null when the
	 * name is not one of them.
	 */
	protected Enum<?> setActionAndMacroType( String action ) {
		for (ButtonActions a : ButtonActions.values()) {
			if (a.name().equals( action )) {
				macroClassType = MACRO_CLASS_TYPE_GEN;
				return a;
			}
		}
		return null;
	}

	/**
	 * The action to run on click, or null when this class knows none.
	 */
	public Action getAction( final Activity activity ) {
		if (action != null) return action;
		if (!(actionType instanceof ButtonActions)) return null;

		switch ((ButtonActions) actionType) {
		case Screen:
			return getScreenButtonAction( activity, Integer.parseInt( param1 ) );
		case CloseScreen:
			return new Action(false) {
				@Override
				protected boolean runAction() {
					activity.finish();
					return false;
				}
			};
		case Exit:
			return new Action(false) {
				@Override
				protected boolean runAction() {
					AppGenManager.getInstance().exitApp( activity, false );
					return false;
				}
			};
		default:
			return null;
		}
	}

	/**
	 * Opens screen screenType. The application's subclass knows the screens; here there are none.
	 */
	public Action getScreenButtonAction( Activity activity, int screenType ) {
		return null;
	}

	@Override
	public void toString( StringBuffer sb ) {
		sb.append( "text = " + text + "\nactionType = " + actionType + "\nmacroClassType = " + macroClassType );
		sb.append( "\nparam1 = " + param1 + "\naction = " + action );
		sb.append( "\n----\n" );
	}
}
