/*
 * Checks the board model against its pipe-separated wire format: reading ships, sunk ships and
 * hits into a 64-cell array, applying fire results, matching ships, comparing boards and copying
 * them. Both helpers parse a wire string with StringProtocol. board reads fields under the
 * "Board." prefix, while fire uses no prefix and puts shooter seat and player fields in front of
 * the given fields.
 */
package com.telletia.dragonships.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.telletia.dragonships.components.game.gameboard.Ship;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.ProtocolException;

@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest {

	private static BoardData board(String wire) throws Exception {
		return new BoardData(StringProtocol.parse(wire), "Board.", null);
	}

	private static FireData fire(String wire) throws Exception {
		return new FireData(StringProtocol.parse("Shooter.SeatId=1|Shooter.PlayerId=p|" + wire), "", null);
	}

	@Test
	public void boardFromWireHoldsShipsSunkShipsAndHits() throws Exception {
		// Each ship reads as vertical flag, length, start cell and an optional name. Each hit
		// reads as cell and flag, where 1 gives BOMBED_SHIP and 0 gives SUNK_BOMB. Sunk ships are
		// added to the same list after the live ones, with mode SUNK.
		BoardData b = board("Board.Id=3|Board.Ships=1_3_42,0_2_5_Boat|Board.SunkShips=0_4_16|Board.Hits=12_1,20_0");
		assertEquals(3, b.id);
		assertEquals(3, b.shipsCollection.size());
		ShipData vertical = b.shipsCollection.get(0);
		assertTrue(vertical.isVertical);
		assertEquals(3, vertical.length);
		assertEquals(42, vertical.position);
		assertEquals("Boat", b.shipsCollection.get(1).shipName);
		assertEquals(Ship.Mode.ALL_IS_GOOD, vertical.mode);
		assertEquals(Ship.Mode.SUNK, b.shipsCollection.get(2).mode);
		assertEquals(BoardData.BOMBED_SHIP, b.cells[12]);
		assertEquals(BoardData.SUNK_BOMB, b.cells[20]);
		assertFalse(b.isAllowedToBomb(12));
		assertFalse(b.isAllowedToBomb(20));
		assertTrue(b.isAllowedToBomb(13));
		// Cells run from 0 to 63, so cell 64 is refused.
		assertFalse(b.isAllowedToBomb(64));
		// The ship name is not sent back.
		assertEquals("1_3_42,0_2_5,0_4_16", b.getShipsString());

		BoardData empty = board("Board.Id=1");
		assertTrue(empty.shipsCollection.isEmpty());
		// With no Ships or Hits field, the list stays empty and every cell from the first to the
		// last may be bombed.
		assertTrue(empty.isAllowedToBomb(0) && empty.isAllowedToBomb(63));
	}

	@Test
	public void fireMarksCellsAndASinkingShotClearsTheShipCells() throws Exception {
		BoardData b = board("Board.Id=0");
		// A flag of 1 marks a ship hit, and a flag of 0 leaves cell 5 as SUNK_BOMB.
		b.updateFire(fire("Hit=4_1"));
		b.updateFire(fire("Hit=12_1"));
		b.updateFire(fire("Hit=5_0"));
		assertEquals(BoardData.BOMBED_SHIP, b.cells[4]);
		assertEquals(BoardData.SUNK_BOMB, b.cells[5]);

		FireData sink = fire("Hit=20_1|SunkShip=1_3_4");
		assertEquals(20, sink.hit.position);
		// The sinking shot resets every cell of the sunk ship to WATER, while other marks such as
		// the one at 5 are kept.
		b.updateFire(sink);
		// Vertical ship at 4, length 3 covers 4, 12, 20.
		assertEquals(BoardData.WATER, b.cells[4]);
		assertEquals(BoardData.WATER, b.cells[12]);
		assertEquals(BoardData.WATER, b.cells[20]);
		assertEquals(BoardData.SUNK_BOMB, b.cells[5]);

		// fire marks cells locally. The later sink of horizontal ship 0_2_62, which covers 62 and
		// 63, frees both cells for bombing again.
		b.fire(new Hit(62, true));
		b.fire(new Hit(63, true));
		b.updateFire(fire("Hit=63_1|SunkShip=0_2_62"));
		assertTrue(b.isAllowedToBomb(62) && b.isAllowedToBomb(63));
		// A ship running off the board clears what lies on it and stops.
		b.fire(new Hit(60, true));
		// A vertical ship of length 2 from 60 would reach 68, past cell 63.
		b.updateFire(fire("Hit=60_1|SunkShip=1_2_60"));
		assertEquals(BoardData.WATER, b.cells[60]);

		assertNull(fire("Hit=3_0").sunkShip);
		try {
			// Hit is required, so FireData throws ProtocolException without it.
			fire("SunkShip=1_3_4");
			fail("Hit is mandatory");
		} catch (ProtocolException expected) {
		}
	}

	@Test
	public void addMarksAKnownShipSunkAndCompareIsByOrder() throws Exception {
		BoardData b = board("Board.Id=7|Board.Ships=0_5_58,1_2_5");
		// add pairs the new ship with the one already at 58, even though direction and length
		// differ, and marks that ship SUNK, so the count stays at 2. The ship 0_2_0 matches none
		// and is appended.
		b.add(new ShipData("1_3_58"));
		assertEquals(2, b.shipsCollection.size());
		assertEquals(Ship.Mode.SUNK, b.shipsCollection.get(0).mode);
		b.add(new ShipData("0_2_0"));
		assertEquals(3, b.shipsCollection.size());

		ShipData named = new ShipData("0_5_58_Carrier");
		// Ship compare ignores the name but needs direction, length and position to agree.
		assertTrue(named.compare(new ShipData("0_5_58")));
		assertFalse(named.compare(new ShipData("1_5_58")));
		assertFalse(named.compare(new ShipData("0_4_58")));

		BoardData same = board("Board.Id=9|Board.Ships=0_5_58,1_2_5");
		BoardData swapped = board("Board.Id=7|Board.Ships=1_2_5,0_5_58");
		BoardData first = board("Board.Id=7|Board.Ships=0_5_58,1_2_5");
		// Board compare ignores id (9 against 7) but follows ship order, and b differs from first
		// in ship modes and count.
		assertTrue(first.compare(same));
		assertFalse(first.compare(swapped));
		assertFalse(first.compare(b));

		first.cells[3] = BoardData.BOMBED_SHIP;
		first.isDirty = true;
		// clone copies id and isDirty and shares the same ShipData objects, but starts with a
		// fresh cells array, so the BOMBED_SHIP at 3 is not carried over.
		BoardData copy = first.clone();
		assertEquals(7, copy.id);
		assertTrue(copy.isDirty);
		assertSame(first.shipsCollection.get(0), copy.shipsCollection.get(0));
		assertEquals(BoardData.WATER, copy.cells[3]);
	}
}
