// Stand-in game server (see GameServer): one player account, kept in memory only.
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Account {

	static final int XP_PER_RANK = 500;

	/** one side's copy of a conversation with a buddy */
	static final class Conv {
		final List<String[]> messages = new ArrayList<String[]>(); // senderId, text, time
		boolean isNew;

		long lastTime() {
			return messages.isEmpty() ? 0 : Long.parseLong(messages.get(messages.size() - 1)[2]);
		}
	}

	final String id;
	final boolean robot;
	String name, email, password, fbUid, signature, imageUrl, savedData;
	String tableMuid; // MUId of a request that waits for the TableInfo
	long balance = 5000, diamonds = 10;
	int experience, played, won;
	boolean emailValidated, liked;
	final Set<String> buddies = new LinkedHashSet<String>();
	final Set<String> requests = new LinkedHashSet<String>(); // ids that asked to be buddies
	final Map<String, Conv> convs = new LinkedHashMap<String, Conv>();
	final Map<String, Boolean> games = new HashMap<String, Boolean>(); // download game id -> installed
	GameServer.Conn conn;
	Table table;

	Account(String id, String name, boolean robot) {
		this.id = id;
		this.name = name;
		this.robot = robot;
		imageUrl = "Avatars/default_avatar.png";
	}

	int rank() {
		return 1 + experience / XP_PER_RANK;
	}

	boolean online() {
		return robot || conn != null;
	}

	/** 1 offline, 2 online, 3 playing */
	int onlineStatus() {
		if (!online())
			return 1;
		return table != null && table.state != Table.WAITING && table.state != Table.ENDED ? 3 : 2;
	}

	int newConversations() {
		int n = 0;
		for (Conv c : convs.values())
			if (c.isNew)
				n++;
		return n;
	}

	/** share of the completion steps done: Facebook, e-mail, like */
	int registrationPercent() {
		int done = (fbUid != null ? 1 : 0) + (emailValidated ? 1 : 0) + (liked ? 1 : 0);
		return done * 100 / 3;
	}
}
