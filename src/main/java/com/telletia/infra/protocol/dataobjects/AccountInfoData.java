/*
 * Fills the player's account fields from keys under the prefix, then reads a nested achievement
 * only if one is present. Mandatory keys must exist. Optional numbers fall back to 0, and optional
 * strings may be null. The nested object reads the same StringProtocol with the prefix extended by
 * "LastAchievement.", so prefix "Account." reads "Account.LastAchievement.Url". toString writes a
 * readable field dump that includes the achievement when there is one.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * The player's own account, top level (~Type=AccountInfo) or under "Account." in LoginInfo.
 * lastAchievement stays null unless "LastAchievement.Url" is present.
 */
public class AccountInfoData extends DataObject {

	public String							accountId;
	public String							name;
	public String							imageUrl;
	public long								balance;
	public long								diamondsBalance;
	public int								rank;
	public int								experience;
	public long								lowerExperienceLevel;
	public long								upperExperienceLevel;
	public String							registrationProccess;
	public int								onlineFriendsCount;
	public AchievementData					lastAchievement;

	public AccountInfoData( StringProtocol st, String prefix, EnumWrapperGen ew ) throws Exception {
		super(st, prefix, ew);

		accountId = st.getKeyString( prefix + "AccountId", true );
		name = st.getKeyString( prefix + "Name", true );
		imageUrl = st.getKeyString( prefix + "ImageUrl", true );
		balance = st.getKeyLong( prefix + "Balance", true );
		// A missing diamond balance reads as 0 here, unlike AccountBalanceUpdateData, which uses
		// -1 to mark absence.
		diamondsBalance = st.getKeyLong( prefix + "DiamondsBalance", false, 0L );
		rank = st.getKeyInt( prefix + "Rank", true );
		experience = st.getKeyInt( prefix + "Experience", false, 0 );
		lowerExperienceLevel = st.getKeyLong( prefix + "LowerExperienceLevel", false, 0L );
		upperExperienceLevel = st.getKeyLong( prefix + "UpperExperienceLevel", false, 0L );
		registrationProccess = st.getKeyString( prefix + "RegistrationProccess", false );
		onlineFriendsCount = st.getKeyInt( prefix + "OnlineFriendsCount", false, 0 );

		// Url is the achievement's one mandatory key, so testing for it first stops a reply
		// without an achievement from failing the whole account parse.
		if (st.containsKey( prefix + "LastAchievement.Url" )) {
			// A null EnumWrapperGen makes the nested object's toString skip its base header inside
			// this dump.
			lastAchievement = new AchievementData( st, prefix + "LastAchievement.", null );
		}
	}

	@Override
	public void toString( StringBuffer sb ) {
		super.toString( sb );
		sb.append( "accountId = " + accountId + "\nname = " + name + "\nimageUrl = " + imageUrl );
		sb.append( "\nbalance = " + balance + "\ndiamondsBalance = " + diamondsBalance + "\nrank = " + rank );
		sb.append( "\nexperience = " + experience + " (" + lowerExperienceLevel + ".." + upperExperienceLevel + ")" );
		sb.append( "\nregistrationProccess = " + registrationProccess + "\nonlineFriendsCount = " + onlineFriendsCount );
		sb.append( "\n" );
		if (lastAchievement != null) lastAchievement.toString( sb );
		sb.append( "----\n" );
	}
}
