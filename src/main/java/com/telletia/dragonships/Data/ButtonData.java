/*
 * Extends generic button data with game-specific button actions and screen navigation. When the
 * base class does not know an action name from the message, setActionAndMacroType maps it to
 * MyButtonAction and tags the button with macro type 100. getAction later turns such a button into
 * an Action that calls the game API, and getScreenButtonAction maps a screen number to an activity
 * and opens it. The accept, reject and next-opponent buttons read matchRequestData, which only the
 * three-argument parsing constructor sets.
 */
package com.telletia.dragonships.Data;

import android.app.Activity;
import android.content.Intent;

import com.telletia.dragonships.activitys.GameActivity;
import com.telletia.dragonships.activitys.LoginRegisterActivity;
import com.telletia.dragonships.activitys.MainMenuActivity;
import com.telletia.dragonships.activitys.PaymentMethodsActivity;
import com.telletia.dragonships.activitys.WelcomeActivity;
import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.protocol.EnumWrapper;
import com.telletia.infra.activities.AppGenActivity;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.dataobjects.ButtonGenData;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class ButtonData extends ButtonGenData{

	/**
	 * Supplies the redirect address, port and message, the buddy id and the table category for
	 * match and challenge buttons; it stays null for buttons built by the other constructors.
	 */
	private MatchRequestData matchRequestData;

	/**
	 * Action names the base class does not handle; a name in the message must equal one of these
	 * constant names exactly to be recognised.
	 */
	public enum MyButtonAction{
		LeaveTable,
		LeaveGameTable,
		OpponentAccept,
		OpponentReject,
		ChallengeAccept,
		ChallengeReject,
		NextOpponent,
        CancelRequest,
        DoubleAccept,
        DoubleReject
	;}
	
	public ButtonData(StringProtocol st, String prefix) throws Exception {
		super(st, prefix);
	}
	
	public ButtonData(com.telletia.infra.logic.Action btnAction, String text, String param1) {
		super(btnAction, text, param1);
	}

	public ButtonData(StringProtocol st, String prefix, MatchRequestData matchRequestData) throws Exception {
		super(st, prefix);		
		this.matchRequestData = matchRequestData;
	}

	public ButtonData(Enum<?> actionType, int macroClassType, String text) {
		super(actionType, macroClassType, text);
	}

	/**
	 * The base class is asked first, so its actions take precedence; only when it returns null is
	 * the string compared with the app names, and an unknown name still returns null with
	 * macroClassType left unchanged.
	 */
	protected Enum<?> setActionAndMacroType(String action) {
		Enum<?> actionType = super.setActionAndMacroType(action);
		if (actionType == null) {

			if(action.equals("LeaveTable")){
				actionType = MyButtonAction.LeaveTable;
			}else if(action.equals("OpponentAccept")){
				actionType = MyButtonAction.OpponentAccept;
			}else if(action.equals("LeaveGameTable")){
				actionType = MyButtonAction.LeaveGameTable;
			}else if(action.equals("OpponentReject")){
				actionType = MyButtonAction.OpponentReject;
			}else if(action.equals("ChallengeAccept")){
				actionType = MyButtonAction.ChallengeAccept;
			}else if(action.equals("ChallengeReject")){
				actionType = MyButtonAction.ChallengeReject;
			}else if(action.equals("NextOpponent")){
				actionType = MyButtonAction.NextOpponent;
			}else if(action.equals("CancelRequest")){
				actionType = MyButtonAction.CancelRequest;
			}else if(action.equals("DoubleAccept")){
                actionType = MyButtonAction.DoubleAccept;
            }else if(action.equals("DoubleReject")){
                actionType = MyButtonAction.DoubleReject;
            }

			if (actionType != null) {
				// app-specific macro type
				macroClassType = 100;
			}
		}
		return actionType;
	}

	@Override
	public com.telletia.infra.logic.Action getAction(final Activity activity) {
		com.telletia.infra.logic.Action action = super.getAction(activity);
		// Only buttons tagged 100 in setActionAndMacroType reach the switch, which keeps the cast
		// to MyButtonAction from being applied to a base-class enum.
		if (action == null) {
			if (macroClassType != 100) {
				action = null;
			} else {
				
				// The table id comes from param1 and is captured here so the deferred actions can
				// use it.
				final String tableId = param1;

				switch ((MyButtonAction) actionType) {
				case LeaveTable:
					action = new com.telletia.infra.logic.Action(false) {
						@Override
						protected boolean runAction() {
							AppManager.getInstance().getApi().leaveTable(param1);
							return false;
						}
					};
					break;
				case LeaveGameTable:
					// Instead of calling a server method, this hands a locally built
					// LEAVE_GAME_TABLE data object to the API's listenerDataObjectReciver.
					action = new com.telletia.infra.logic.Action(false) {
						@Override
						protected boolean runAction() {
							AppManager.getInstance().getApi().listenerDataObjectReciver(new DataObject[]{new DataObject(new EnumWrapper(EnumWrapper.DataTypes.LEAVE_GAME_TABLE))});
							return false;
						}
					};
					break;

					case OpponentAccept:
						action = new com.telletia.infra.logic.Action(false) {
							@Override
							protected boolean runAction() {
								// When the match request names a redirect, the connector is
								// switched to it before the confirm call is issued; a null address
								// or a port of 0 or less keeps the current connection.
								if(matchRequestData.redirectAddress != null && matchRequestData.redirectPort > 0){
									AppManager.getInstance().getApi()
											.changeConnectorAddressAndPort(matchRequestData.redirectAddress, matchRequestData.redirectPort, matchRequestData.redirectMessage);
								}

								AppManager.getInstance().getApi().confirmMatch(tableId, true, false);
								((AppGenActivity)activity).setGameLoading(true);
								return false;
							}
						};
						break;
						case OpponentReject:
							action = new com.telletia.infra.logic.Action(false) {
								@Override
								protected boolean runAction() {
									// Rejecting sends the same confirm call with false and skips
									// both the redirect and the loading screen.
									AppManager.getInstance().getApi().confirmMatch(tableId, false, false);
									return false;
								}
							};
							break;
					case ChallengeAccept:
						action = new com.telletia.infra.logic.Action(false) {
							@Override
							protected boolean runAction() {

								if (matchRequestData.redirectAddress != null && matchRequestData.redirectPort > 0) {
									AppManager.getInstance().getApi().changeConnectorAddressAndPort(matchRequestData.redirectAddress, matchRequestData.redirectPort, matchRequestData.redirectMessage);
								}

								// Accepting a challenge also passes the challenging buddy's id;
								// the reject case below sends false with no redirect.
								AppManager.getInstance().getApi().acceptChallenge(tableId, matchRequestData.buddyId, true);
								((AppGenActivity) activity).setGameLoading(true);
								return false;
							}
						};
						break;
						case ChallengeReject:
							action = new com.telletia.infra.logic.Action(false) {
								@Override
								protected boolean runAction() {
									AppManager.getInstance().getApi().acceptChallenge(tableId, matchRequestData.buddyId, false);
									return false;
								}
							};
							break;
					case NextOpponent:
						action = new com.telletia.infra.logic.Action(false) {
							@Override
							protected boolean runAction() {
								// Searches again in the same table category as the current
								// request.
								AppManager.getInstance().getApi().findMatch(matchRequestData.tableCategory, null);
								return false;
							}
						};
						break;
                        // Both double choices make one API call and differ only in the string they
                        // pass.
                        case DoubleAccept:
                            action = new com.telletia.infra.logic.Action(false) {
                                @Override
                                protected boolean runAction() {
                                    AppManager.getInstance().getApi().doubleAction("Accept");
                                    return false;
                                }
                            };
                            break;
                        case DoubleReject:
                            action = new com.telletia.infra.logic.Action(false) {
                                @Override
                                protected boolean runAction() {
                                    AppManager.getInstance().getApi().doubleAction("Reject");
                                    return false;
                                }
                            };
                            break;
                        // CancelRequest has no case here, so a button with that action gets a null
                        // action.
                        default:
                            break;
				}
			}
		}
		return action;
	}

	@Override
	public com.telletia.infra.logic.Action getScreenButtonAction(final Activity activity, final int screenType) {
		com.telletia.infra.logic.Action action = new com.telletia.infra.logic.Action(false) {
			@Override
			protected boolean runAction() {
				Class<?> myClass = null;
				boolean isFinish = false;
				Intent intent = new Intent();
				switch (screenType) {

					case 1:
						myClass = LoginRegisterActivity.class;
						intent.putExtra("ScreenMode", 0);
						// finish unless called from the main menu
						if(!(activity instanceof MainMenuActivity)){
							isFinish = true;
						}
						break;
					case 2:
						myClass = LoginRegisterActivity.class;
						intent.putExtra("ScreenMode", 1);
						isFinish = true;
						break;
					case 3:
					case 9:
						myClass = PaymentMethodsActivity.class;
						// Screen 9 passes Currency 6 and screen 3 passes 5.
						intent.putExtra("Currency", (screenType == 9)? 6 : 5);
						break;
					case 4:
						myClass = GameActivity.class;
						break;
                    case 8:
                        myClass = WelcomeActivity.class;
                        isFinish = true;
                        break;
                    default:
                        break;
				}
				
				// The main menu is never finished, whichever screen is opened from it.
				if(isFinish&&activity instanceof MainMenuActivity){
				    isFinish = false;
				}
				
				if (myClass != null) {
					// Nothing opens when the current activity is already of the target class, so
					// pressing the button on its own screen does not start a second copy.
					if( !myClass.isInstance(activity)){
						intent.setClass(activity, myClass);
						AppManager.getInstance().setActivity(activity, intent, null, null, isFinish);
					}
				}
				return false;
			}
		};
		return action;
	}
}
